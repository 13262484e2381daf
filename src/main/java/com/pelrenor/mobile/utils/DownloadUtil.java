/*
 * Fetches an image over HTTP into a folder under the application cache and reports the outcome
 * through an ApiCallBack. Each call starts its own thread for the download. The finish method
 * hands the result to the main thread through HandlerUtil, so the callback may touch views. The
 * file name comes from MD5Util, so the same URL always maps to the same file, and a new download
 * of it overwrites the old one.
 */
package com.pelrenor.mobile.utils;

import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.base.FunSDK;
import com.pelrenor.mobile.callback.ApiCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载
 */
public class DownloadUtil {

    /**
     * Downloads an image into the app's cache folder on a background thread. The callback runs on
     * the main thread: 111 with the local path, or 112 with the error.
     */
    public static void downloadImagesByUrl(final String imgUrl, final ApiCallBack<String> apiCallBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    File dir = new File(FunSDK.getInstance().getApplication().getCacheDir(), "fun_images");
                    // If the folder already exists, mkdirs returns false, which is harmless here.
                    // A folder that cannot be made shows up later as a FileOutputStream error, and
                    // the callback gets FAIL.
                    dir.mkdirs();
                    String name = MD5Util.getMD5String(imgUrl);
                    String lastSegment = imgUrl.substring(imgUrl.lastIndexOf('/') + 1);
                    int dot = lastSegment.lastIndexOf('.');
                    // The URL's extension is kept only when at most four characters follow the
                    // dot. For "a/b/pic.png", lastSegment is "pic.png" with the dot at 3 and
                    // length 7; 7 - 3 = 4 is within 5, so the name becomes the MD5 plus ".png".
                    // For "file.backup", 11 - 4 = 7, so no extension is added.
                    if (dot >= 0 && lastSegment.length() - dot <= 5) {
                        name += lastSegment.substring(dot);
                    }
                    File file = new File(dir, name);

                    connection = (HttpURLConnection) new URL(imgUrl).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    // Any status other than 200 throws here, so the callback gets FAIL with "http
                    // code N" as its message.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new Exception("http code " + connection.getResponseCode());
                    }
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        // Both streams close even when a read or write throws, and that exception
                        // still reaches the catch below. A partly written file stays on disk.
                        out.close();
                        in.close();
                    }
                    finish(apiCallBack, Constants.StatusCode.SUCCESS, file.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    // String.valueOf turns a null exception message into the text "null", so the
                    // callback always gets a string.
                    finish(apiCallBack, Constants.StatusCode.FAIL, String.valueOf(e.getMessage()));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Posts the outcome to the main thread, where onFinished runs; the download thread does not
     * wait for it.
     */
    private static void finish(final ApiCallBack<String> apiCallBack, final int code, final String msg) {
        HandlerUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                apiCallBack.onFinished(code, msg);
            }
        });
    }
}
