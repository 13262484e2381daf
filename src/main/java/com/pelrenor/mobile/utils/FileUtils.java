package com.pelrenor.mobile.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.pelrenor.mobile.base.FunSDK;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 文件相关
 */
public class FileUtils {

    /**
     * Reads a properties file from assets into a map; a missing or unreadable file gives null.
     */
    public static Map<String, String> getAssetPropConfig(Context context, String assetName) {
        try {
            InputStream in = context.getAssets().open(assetName);
            Properties properties = new Properties();
            try {
                // Read as UTF-8 instead of the ISO-8859-1 that Properties uses for byte streams,
                // so non-Latin values load as written.
                properties.load(new InputStreamReader(in, "UTF-8"));
            } finally {
                in.close();
            }
            Map<String, String> map = new HashMap<>();
            for (String key : properties.stringPropertyNames()) {
                map.put(key, properties.getProperty(key));
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uri of a local file that other apps can read: from Android 7.0 a content uri of the app's
     * FileProvider (authority: package name + ".fileprovider"), before that a file uri.
     */
    public static Uri getUriForFile(String path) {
        Context context = FunSDK.getInstance().getApplication();
        File file = new File(path);
        // From Android 7.0 handing a file uri to another app throws FileUriExposedException, hence
        // the content uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The file must lie under a path this provider declares, or getUriForFile throws
            // IllegalArgumentException.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
