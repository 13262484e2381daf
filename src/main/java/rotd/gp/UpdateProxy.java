/*
 * Manages the disk cache of hot-update resources and reports its state to the game. initCacheUrl
 * must run first: it sets context, and through readLocalCacheData sets rootPath, cacheDir and
 * ComConst.preloadUrl. cacheSetup answers the game's setup message once, downloading the named md5
 * list when neither the package nor the cache has it, and updateRes downloads single files through
 * ResourceUtils. Replies go out through GameSdkUtils.sendToGame with "r" as 1 or 0, and the shared
 * canCache flag gates both downloads and replies.
 */
package rotd.gp;

import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProxy {
    private  static String TAG = "UpdateProxy";
    static String local_md5 = "resource/local_md5.json";
    static String native_md5_file = "resource/native_md5_file.json";

    static File cacheDir;

    /**
     * Cleared by missing storage, a bundled native_md5_file.json, a bad setup message or five
     * failed writes; nothing here sets it back to true.
     */
    static Boolean canCache = true;

    /**
     * Makes cacheSetup do its work once; later calls only report canCache.
     */
    static Boolean setuped = false;
    /**
     * Asset reads go through this, so they need initCacheUrl to have run.
     */
    static MainActivity context;
    static String rootPath;
    static int errorCount = 0;
    public static void initCacheUrl(MainActivity ctx) {
        context = ctx;
        // context is assigned before this check, so a null argument also clears it.
        if(ctx == null) {
            canCache = false;
            Log.d(TAG,"缓存目录初始化失败, 权限不足!");
            return;
        }

        boolean isSdExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(!isSdExit) {
            canCache = false;
            Log.d(TAG,"未找到sdcard!");
            return;
        }

        //包内不允许存在native_md5_file.json，存在时提示删除并停用缓存
        if( checkAssetExites(native_md5_file)) {
            canCache = false;
            Toast.makeText(context, "请删除文件assets/game/resource/native_md5_file.json",Toast.LENGTH_LONG).show();
            return;
        }

        // Runs only when storage is mounted and the package holds no native_md5_file.json.
        readLocalCacheData();

        //如果本地 有 native_md5_file.json 文件 删除掉
        if( checkCacheExites(native_md5_file)) {
            deleteCacheFile(native_md5_file);
        }
    }

    private static void readLocalCacheData(){
        try {
            // If the external cache directory is unavailable, preloadUrl keeps its previous value.
            File filesDir = context.getExternalCacheDir();
            if (filesDir != null) {
                ComConst.preloadUrl = filesDir.getPath() + "/";
            }

            String name = UpdateProxy.getFileDirByUrl(ComConst.HOST_PATH);
            rootPath = ComConst.preloadUrl + name;
            //检查目录
            cacheDir = new File(rootPath);
            if(!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            Log.d(TAG,"缓存目录：" + rootPath);
        }  catch (Exception e) {
            canCache = false;
            Log.d(TAG,"创建缓存目录失败！" + e.getMessage());
        }
    }

    public static void cacheSetup(JSONObject data) {
        // Repeat calls skip the checks and report the current canCache, which may since have been
        // cleared.
        if(setuped) {
            sendSetupResult(SendKey.cache_setup,canCache);
            return;
        }

        setuped = true;
        if(data==null) {
            canCache = false;
            sendSetupResult(SendKey.cache_setup,canCache);
            return;
        }

        try {
            // The game names the md5 list in "filename"; a missing key throws, which disables
            // caching below.
            String name = "resource/" + data.getString("filename");
            Boolean res = checkAssetExites(name);
            if(res == false) {
                res = checkCacheExites(name);
                if(res == false) {
                    //包内和缓存中都没有该文件时，删除旧的native_md5文件后下载
                    deleteLocalMd5File();

                    ResourceUtils.download(name, new ResCallback() {
                        @Override
                        public void callback(String url, Boolean res) {
                            // Reports canCache rather than the download result, so a failed
                            // download still answers the game.
                            sendSetupResult(SendKey.cache_setup,canCache);
                        }
                    });
                    return;
                }
            }
            sendSetupResult(SendKey.cache_setup,canCache);
        } catch (JSONException e) {
            canCache = false;
            sendSetupResult(SendKey.cache_setup,canCache);
        }
    }

    private static void deleteLocalMd5File(){
        if(rootPath == null) return;

        String dir = rootPath + "resource/";
        File dirFile = new File(dir);
        if(dirFile.exists()) {
            try {
                File[] files = dirFile.listFiles();
                int len = files!=null ? files.length : 0;
                // Only the first file whose name contains native_md5_ is deleted, then the loop
                // stops; listFiles gives no fixed order.
                for(int i =0;i<len;i++) {
                    File f = files[i];
                    if(f.isFile() ) {
                        String fName = f.getName();
                        if(fName.indexOf("native_md5_")>=0) {
                            f.delete();
                            break;
                        }
                    }
                }
            }catch (Exception e) {

            }
        }
    }

    public static void updateRes(JSONObject data) {
        // A null message is ignored and gets no reply.
        if(data==null) return;

        String url = null;
        try {
            url = data.getString("url");
            // With caching off, the game gets a failure reply at once and nothing is downloaded.
            if(canCache==false) {
                sendResUpdate(url,false);
                return;
            }

            ResourceUtils.download(url, new ResCallback() {
                @Override
                public void callback(String url, Boolean res) {
                    if(res) Log.d(TAG,"加载资源："+url);
                    sendResUpdate(url,res);
                }
            });
        } catch (JSONException e) {
            // If "url" is missing, url is still null and sendResUpdate sends nothing.
            sendResUpdate(url,false);
        }
    }

    private static Boolean checkAssetExites(String fileName) {
        Boolean res = false;
        byte[] buffer = readAssetFile(fileName);
        if(buffer!=null && buffer.length>0) {
            res = true;
        }
        return res;
    }

    //读取资源文件
    private static  byte[] readAssetFile(String fileName) {
        byte[] buffer = null;
        try {
            AssetManager assetManager = context.getAssets();
            // Assets live under the game/ folder, so "resource/x.json" opens game/resource/x.json.
            InputStream is = assetManager.open("game/"+fileName);
            try {
                // available() is taken as the full size and read in one call; a missing asset
                // throws, the exception is swallowed and null is returned.
                int size = is.available();
                if(size>0) {
                    buffer = new byte[size];
                    is.read(buffer);
                }
            } finally {
                is.close();
            }
        }catch (Exception ignored) {
        }
        return buffer;
    }

    //检查缓存中是否存在
    private static Boolean checkCacheExites(String fileName){
        Boolean b = false;
        try{
            if(cacheDir != null) {
                String path = rootPath + fileName;
                File f = new File(path);
                if(f.exists()) {
                    b = true;
                }
            }
        } catch (Exception e) {
        }
        return b;
    }

    //删除磁盘缓存文件
    private static Boolean deleteCacheFile(String fileName){
        Boolean b = false;
        try{
            if(cacheDir != null) {
                String path = rootPath + fileName;
                File f = new File(path);
                if(f.exists()) {
                    b = f.delete();
                }
            }
        } catch (Exception e) {
        }
        return b;
    }

    //标记是否可以缓存
    private static void sendSetupResult(String key, Boolean canCache) {
        try {
            JSONObject result = new JSONObject();
            result.put("r",canCache ? 1 : 0);
            GameSdkUtils.sendToGame(key, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //更新反馈
    private static void sendResUpdate(String url, Boolean res) {
        if (url != null && !url.equals("")) {
            try {
                JSONObject result = new JSONObject();
                result.put("url", url);
                result.put("r", res ? 1 : 0);
                GameSdkUtils.sendToGame(SendKey.res_update, result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static  void saveCacheData(String data)  {
        if(data == null || cacheDir == null || !cacheDir.exists()) {
            return;
        }
        try {
            // getBytes uses the platform default charset.
            byte[] buffer = data.getBytes();
            String path = rootPath + local_md5;
            File f = new File(path);
            if(!f.exists()) {
                File dir = new File(f.getParent());
                if(!dir.exists()) {
                    dir.mkdirs();
                }
            }

            try (FileOutputStream fos = new FileOutputStream(f)) {
                fos.write(buffer);
                fos.flush();
            }
        } catch (Exception e) {
            Log.d(TAG,"缓存数据保存失败!");
        }
    }

    public static  void saveFileError() {
        errorCount++;
        // At the fifth failure and every failure after it, canCache is cleared and cache_change is
        // sent again.
        if(errorCount>=5) {
            canCache = false;
            sendSetupResult(SendKey.cache_change, canCache);
        }
    }


    /**
     * 根据url来获取本地对应的文件夹名字
     *
     * 1) 去掉最后的 "/" 后面的内容，例如 ： https://www.example.com/a.html -> https://www.example.com/
     * 2) 将 "://" 替换为 "/"，":" 替换为 "#0A"， 例如 ： https/www.example.com#0A8080/
     **/
    public static String getFileDirByUrl(String url) {
        return url.substring(0, url.lastIndexOf('/') + 1).replaceFirst("://", "/").replace(":","#0A");
    }
}
