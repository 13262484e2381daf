/*
 * Boots the game: onCreate sets up the SDK and a main-looper handler, then fetches the server
 * version over HTTP. A successful parse stores the version in server_version and posts message
 * msgWhat, whose handler calls startEngine to build and show the native engine view.
 * initEgretNative picks the release or dev page, sets up the resource cache and then adds the
 * loading image, in that order. Lifecycle callbacks pass to the Dorratia SDK, and pause and resume
 * also reach the engine once it exists.
 */
package rotd.gp;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dorratia.cdk.DorratiaHwOpenSDK;

import java.util.Random;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the Egret native runtime and forwards every lifecycle callback to the Dorratia SDK. The game
 * starts only after the server version request succeeds, via the handler message.
 */
public class MainActivity extends Activity{
    private final String TAG = MainActivity.class.getSimpleName();
    private EgretNativeAndroid nativeAndroid;
    private ImageView launchView = null;
    private FrameLayout rootLayout = null;
    private FrameLayout.LayoutParams launchLayout;
    private Handler handler;
    private Handler.Callback handlerCall;
    /**
     * Message code shared by the version callback, the handler and onDestroy; all three must use
     * the same value or the engine never starts.
     */
    private int msgWhat = 1;
    /**
     * Count of failed version fetches; it is never reset, so fetches restarted by the permission
     * result count against the same limit.
     */
    private int errorCount = 0;
    /**
     * Request code that onRequestPermissionsResult matches to restart the version fetch.
     */
    private int sdcardPermissionCode = 10000;
    /**
     * Value of the "native" field in the version response; it is written on the HTTP worker thread
     * before the start message is posted, and startEngine reads it on the main thread.
     */
    private int server_version;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DorratiaHwOpenSDK.getInstance().onCreate(this,savedInstanceState);

        /**保持屏幕处于唤醒状态，禁止休眠**/
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        GameSdkUtils.init(this);
        handlerCall = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only code msgWhat starts the engine; returning false for any other code lets the
                // Handler fall through to its own handleMessage.
                if(msg.what == msgWhat){
                    startEngine();
                    return true;
                }
                return false;
            }
        };
        // Bound to the main looper because the version callback arrives on an OkHttp worker
        // thread, and the engine is built on the UI thread.
        handler = new Handler(Looper.getMainLooper(),handlerCall);
        // The engine is not created here; it waits for a successful version response.
        requestServerVersion();
    }

    private void requestServerVersion() {
        // A random float is appended so each request URL differs, e.g. VERSION_URL?ran=0.4271, so
        // no cache on the way can return an older answer.
        String url = ComConst.VERSION_URL + "?ran=" + new Random().nextFloat();
        ResourceUtils.request(url, new ReqCallback() {
            @Override
            public void callback(String url, byte[] content) {
                // A null body means a network failure or a status other than 200. Malformed JSON
                // lands in the catch below and is retried the same way.
                if (content != null) {
                    try {
                        String text = new String(content,"UTF-8");
                        JSONObject jsonObject = new JSONObject(text);
                        server_version = jsonObject.getInt("native");
                        // Posting instead of calling startEngine directly moves engine creation
                        // onto the main thread.
                        handler.sendEmptyMessage(msgWhat);
                        return;
                    } catch ( Exception e){
                        e.printStackTrace();
                    }
                }
                // Retry trace: failures 1, 2 and 3 each start a new request, and the fourth only
                // logs, so four failed requests end the attempts.
                errorCount++;
                if(errorCount<=3) {
                    requestServerVersion();
                } else {
                    Log.d(TAG,"请求版本号失败！");
                }
            }
        });
    }

    /**
     * The parameter hides the field of the same name; startEngine passes the field.
     */
    private void initEgretNative(int server_version){
        // An engine built earlier is reused, so a repeated start does not create a second one.
        if(nativeAndroid ==null){
            nativeAndroid = new EgretNativeAndroid(this);
        }

        if(!nativeAndroid.checkGlEsVersion()){
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        String loadFilePath = "";
        Boolean isHost = false;
        //指示服务器版本号 和本地版本号进行比较，用来主要决定读取到本地的那套资源, url 决定读取热更api，还是测试api
        if(ComConst.local_version <= server_version && !ComConst.isDEV){
            isHost = true;
            loadFilePath = "https://res.game.example/index_dis.html?dorratiaBag=1";
        }  else {
            isHost = false;
            loadFilePath = "https://dev.game.example/index_dev.html?dorratiaBag=1";
        }
        ComConst.setHostPage(isHost);

        // Must run before preloadPath is set below, because it fills ComConst.preloadUrl from the
        // external cache directory.
        UpdateProxy.initCacheUrl(this);// 初始化游戏时，拦截资源，用来查询md5 是否更新到最新的资源

        /**
         * 以下为 白鹭 Native 示例 apk config参数 可根据实际情况修改
         * */
        //显示FPS浮动窗口，请设置为false
        this.nativeAndroid.config.showFPS = false;
        //每隔{ fpsLogTime}ms输出一次 FPS数据，单位毫秒,非FPS 模式， 不建议设置很小
        this.nativeAndroid.config.fpsLogTime = 30;
        //是否禁用本地渲染（禁用时用WEBview进行渲染）
        this.nativeAndroid.config.disableNativeRender = false;
        // 若设置开启，效果等同于在AndroidManifest中设置 android:clearTaskOnLaunch = "true"
        this.nativeAndroid.config.clearCache = false;
        //加载程序超时时间，单位秒
        this.nativeAndroid.config.loadingTimeout = 20L;
        // 是否启用沉浸模式。
        this.nativeAndroid.config.immersiveMode = true;
        // 启用全面屏异形屏模式
        this.nativeAndroid.config.useCutout = false;

        //预加载路径
        this.nativeAndroid.config.preloadPath = ComConst.preloadUrl;

        //开发模式下固定加载测试页面
        if(ComConst.isDEV ) {
            isHost = false;
            loadFilePath = "https://dev.game.example/index_dev.html?dorratiaBag=1";
        }

        // Registers the game-to-native listeners with the final isHost value, after the dev-mode
        // check above.
        GameSdkUtils.nativeListenerEvent(nativeAndroid,isHost);

        /**
         * 初始化白鹭 Native
         * use NativeAndroid.config  to init Parameter
         */
        if(nativeAndroid.initialize(loadFilePath)) {
            // The engine's root layout becomes the content view, and the launch image is laid over
            // it until hideLoadingView removes it.
            rootLayout = this.nativeAndroid.getRootFrameLayout();
            setContentView(rootLayout);
            launchView = new ImageView(this);
            Drawable res=getResources().getDrawable(R.mipmap.game_back);
            launchView.setImageDrawable(res);
            launchView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            launchLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            showLoadingView();
        } else {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        switch (level) {
            // Only these two foreground levels report; any other level matches no case and does
            // nothing.
            case TRIM_MEMORY_RUNNING_CRITICAL://15 前台，内存非常低，并且处于危险之间
            case TRIM_MEMORY_RUNNING_MODERATE: {//5 前台运行，内存开始偏低
                if(!GameSdkUtils.htOpenSDK_Inited){
                    return;
                }
                // The report goes out at most once per process, since isSentMemory is set only
                // after a send succeeds.
                if(GameSdkUtils.isSentMemory) return;
                ActivityManager activityManager =(ActivityManager) getSystemService(ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                long memSize = memoryInfo.availMem;
                // memSize / (1024 * 1024) is whole-number long division done before widening, so
                // fractions are dropped: 1,610,612,736 bytes gives 1536.0, sent as "1536.0M".
                double availMen = memSize / (1024 * 1024);
                // 内存紧张，及时处理
                JSONObject data = new JSONObject();
                try {
                    data.put("onLowMemory",level);
                    data.put("memSize",memSize);
                    data.put("availMen",availMen + "M");
                    GameSdkUtils.sendMemoryToGame(data);
                    GameSdkUtils.isSentMemory = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Starts the engine with the fetched version.
     */
    public void  startEngine(){
        initEgretNative(server_version);
    }

    /**
     * Stops at the first of the two storage permissions not granted; returns true only when both
     * are granted.
     */
    public  Boolean hasSdcardPermissions(){
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        boolean success = true;
        for (String permission: permissions) {
            int result = ContextCompat.checkSelfPermission(this, permission);
            if(result != PackageManager.PERMISSION_GRANTED){
                success = false;
                break;
            }
        }
        return success;
    }

    // 监听调起权限请求回调函数(默认系统函数，无需在AndroidManifest.xml中注册)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The SDK sees every permission result, not only the storage request.
        DorratiaHwOpenSDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);

        // A result for the storage request, granted or not, restarts the version fetch.
        if (requestCode == sdcardPermissionCode) {
            requestServerVersion();
        }
    }

    public void showLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both views exist only after a successful initialize, so an earlier call does
                // nothing; the parent check stops the same view from being added twice.
                if(rootLayout!= null && launchView!=null ) {
                    if(launchView.getParent() ==null) {
                        rootLayout.addView(launchView, launchLayout);
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        DorratiaHwOpenSDK.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DorratiaHwOpenSDK.getInstance().onRestart(this);
    }

    @Override
    protected void attachBaseContext(Context baseContext) {
        super.attachBaseContext(baseContext);
        DorratiaHwOpenSDK.getInstance().attachBaseContext(this,baseContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // nativeAndroid stays null until the version fetch succeeds, so pause and resume skip the
        // engine until then.
        if(nativeAndroid !=null) {
            nativeAndroid.pause();
        }
        DorratiaHwOpenSDK.getInstance().onPause(this);
    }

    @Override
    protected void  onStop(){
        super.onStop();
        DorratiaHwOpenSDK.getInstance().onStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(nativeAndroid !=null) {
            nativeAndroid.resume();
        }
        DorratiaHwOpenSDK.getInstance().onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DorratiaHwOpenSDK.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DorratiaHwOpenSDK.getInstance().onActivityResult(this,requestCode,resultCode,data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DorratiaHwOpenSDK.getInstance().onDestroy(this);
        // Drops a pending start message so startEngine does not run after the activity is
        // destroyed.
        if(handler!=null)
            handler.removeMessages(msgWhat);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity is not finished here; the SDK's exit flow handles
        // the back key.
        DorratiaHwOpenSDK.getInstance().exit(this);
    }

    public void hideLoadingView() {
        // Checked here and again inside the posted task, because the view may be removed between
        // the two.
        if(launchView !=null && launchView.getParent() != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(launchView !=null && launchView.getParent() != null) {
                            ((ViewGroup)launchView.getParent()).removeView(launchView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void exitGame() {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (nativeAndroid != null) {
                    nativeAndroid.exitGame();
                }
                // Ends the whole process right after the engine's exit, on the UI thread.
                System.exit(0);
            }
        });
    }
}
