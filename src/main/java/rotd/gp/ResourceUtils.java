/*
 * Sends HTTP requests through one shared OkHttp client in two ways. request hands the raw body of
 * a single GET to a ReqCallback. download fetches a resource under ComConst.HOST_PATH, writes it
 * below UpdateProxy.rootPath through saveFile and reports success to a ResCallback. Downloads
 * carry their relative URL as the request tag, so the one shared httpCallback can find the waiting
 * callback in callbackMap; every network callback runs on an OkHttp worker thread.
 */
package rotd.gp;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class ResourceUtils {
    private static String TAG = "ResourceUtils";
    private  static OkHttpClient httpClient = new OkHttpClient();
    /**
     * Holds in-flight downloads keyed by relative URL. It is synchronized, because OkHttp worker
     * threads reach it as well as the caller.
     */
    private static Map<String, ResCallback> callbackMap = Collections.synchronizedMap(new HashMap<String,ResCallback>());
    public static void download(String url,ResCallback callback) {

        // Keys are relative URLs, so a full and a relative spelling of the same resource share one
        // entry.
        url = ComConst.getRelativURL(url);
        // A second download of a URL still in flight returns without queuing, and its callback is
        // never called.
        if(callbackMap.get(url)!=null) {
            return;
        }
        callbackMap.put(url,callback);

        String path = ComConst.HOST_PATH+url;

        Request request = new Request.Builder().url(path).tag(url).build();
        httpClient.newCall(request).enqueue(httpCallback);
    }

    public static void request(String url,ReqCallback callback) {
        // A null or empty URL calls back at once, on the caller's thread, with a null body.
        if(url == null || url.equals("")) {
            if(callback!=null) {
                callback.callback(url,null);
            }
            return;
        }
        // The callback travels as the request tag so the anonymous Callback below can recover it.
        Request request = new Request.Builder().url(url).tag(callback).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ReqCallback callback = (ReqCallback) call.request().tag();
                if (callback != null) {
                    callback.callback(call.request().url().toString(), null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ReqCallback callback = (ReqCallback) call.request().tag();
                if (callback != null) {
                    byte[] body = null;
                    // Any status other than 200 yields a null body, the same as a network failure.
                    if (response.code() == 200){
                        body = response.body().bytes();
                    }
                    callback.callback(call.request().url().toString(), body);

                }
                response.close();
            }
        });
    }

    private static Callback httpCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            String url = (String) call.request().tag();
            ResCallback callback = callbackMap.get(url);
            if(callback!=null) {
               // The entry is removed before the callback runs, so the callback may start a fresh
               // download of the same URL.
               callbackMap.remove(url);
               callback.callback(url,false);
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String url = (String) call.request().tag();
            ResCallback callback = callbackMap.get(url);
            if(callback!=null) {
                callbackMap.remove(url);
                Boolean res = false;
                // A non-200 status leaves res false, so the resource is not counted as updated;
                // otherwise saveFile's result is passed on.
                if( response.code() == 200) {
                    res = saveFile(url,response.body().bytes());
                } else {
                    //下载失败，无需视为本地已经更新
                }
                callback.callback(url,res);
            }
            response.close();
        }
    };


    public static Boolean saveFile(String url ,byte[] data){
        if(url ==null ||  data ==null || data.length == 0) return false;
        Boolean res = false;
        url = ComConst.getRelativURL(url);
        String filePath = UpdateProxy.rootPath + url;

        // Rejects targets that resolve outside the cache root, e.g. root /c/root/ plus ../x
        // resolves to /c/x and returns false.
        if(!isInsideRoot(new File(filePath))) {
            Log.d(TAG,"资源路径无效:"+filePath);
            return false;
        }

        try {
            File f = new File(filePath);
            if(f.exists()) {
                // A failed delete only logs; the write below still opens the file, which truncates
                // it.
                if(!f.delete()) {
                    Log.d(TAG,"删除资源文失败:"+filePath);
                }
            } else {
                //检查目录
                String parentPath = f.getParent();
                File dir = new File(parentPath);
                if(!dir.exists()) {
                    dir.mkdirs();
                }
            }
            try (FileOutputStream fos = new FileOutputStream(f)) {
                fos.write(data);
                fos.flush();
            }

            res = true;
        }catch (Exception e) {
            Log.d(TAG,"保存文件失败:"+filePath);
            // Each failed write counts toward the limit in saveFileError that turns caching off.
            UpdateProxy.saveFileError();
        }
        return res;
    }

    private static boolean isInsideRoot(File f) {
        try {
            String base = new File(UpdateProxy.rootPath == null ? "" : UpdateProxy.rootPath).getCanonicalPath();
            // The trailing separator keeps a sibling such as /c/root2 from matching base /c/root.
            if(!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return f.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

}
