// Stand-in for the Egret native runtime (org.egret.egretnativeandroid.EgretNativeAndroid), an engine
// not served here. It plays the game's side: the interfaces the app registers are kept so the game
// (the start program, a test) can call them with callFromGame, and every message the app sends
// through callExternalInterface is kept in `sent` and logged.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";

    /** The instance created last, so the game's side can reach it. */
    public static volatile EgretNativeAndroid current;

    public final Config config = new Config();

    /** Messages the app sent to the game, in order (only the message; the name is logged). */
    public final List<String> sent = new CopyOnWriteArrayList<String>();

    /** The page given to initialize, null before it. */
    public volatile String loadedUrl;
    /** True between pause and resume. */
    public volatile boolean paused;
    public volatile int pauseCount;
    public volatile int resumeCount;
    public volatile boolean exited;

    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces =
            new ConcurrentHashMap<String, INativePlayer.INativeInterface>();
    private FrameLayout rootLayout;

    /** The fields the host sets before initialize. */
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }

    public EgretNativeAndroid(Context context) {
        this.context = context;
        current = this;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    /** Builds a new root layout and "loads" the page. */
    public boolean initialize(String url) {
        loadedUrl = url;
        rootLayout = new FrameLayout(context);
        exited = false;
        Log.d(TAG, "initialize " + url + " preloadPath=" + config.preloadPath);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void pause() {
        paused = true;
        pauseCount++;
        Log.d(TAG, "pause");
    }

    public void resume() {
        paused = false;
        resumeCount++;
        Log.d(TAG, "resume");
    }

    public void exitGame() {
        exited = true;
        Log.d(TAG, "exitGame");
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    /** App -> game: the message is kept in {@link #sent} and logged. */
    public void callExternalInterface(String name, String msg) {
        sent.add(msg);
        Log.d(TAG, "callExternalInterface " + name + ": " + msg);
    }

    /** Game -> app: calls the interface the app registered under name (nothing when none is). */
    public void callFromGame(String name, String msg) {
        INativePlayer.INativeInterface callback = interfaces.get(name);
        if (callback == null) {
            Log.d(TAG, "no interface " + name + " for " + msg);
            return;
        }
        callback.callback(msg);
    }
}
