package rotd.gp;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.InstalledApplication;
import start.Phone;
import stubs.server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (MyApplication, content providers, MainActivity) against the stand-in
 * servers, and plays the game's side through the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected EgretNativeAndroid engine;

    /** The application starts before @Before: the stand-in must already listen for the device activation. */
    @BeforeClass
    public static void serverBeforeApplication() {
        StubServer.start();
    }

    @Before
    public void resetProcessState() {
        server = StubServer.start();
        // These statics outlive a test in the same process. They are reset so each test starts the
        // SDK and engine anew, and so startApp waits for this test's engine.
        EgretNativeAndroid.current = null;
        GameSdkUtils.htOpenSDK_Inited = false;
        GameSdkUtils.reqLogin = false;
        GameSdkUtils.isSentMemory = false;
        UpdateProxy.setuped = false;
        UpdateProxy.canCache = true;
        UpdateProxy.errorCount = 0;
    }

    /** MainActivity created and resumed; waits until the SDK is initialised and the engine runs. */
    protected MainActivity startApp() throws Exception {
        Phone.startProviders();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Needs both an engine and a finished SDK init. current was cleared in resetProcessState,
        // so an engine from an earlier test cannot satisfy this.
        waitFor(() -> EgretNativeAndroid.current != null && GameSdkUtils.htOpenSDK_Inited);
        engine = EgretNativeAndroid.current;
        return activity;
    }

    /** The game calls sendToNative with this message. */
    protected void game(String message) {
        engine.callFromGame(GameSdkUtils.SEND_TO_NATIVE, message);
        // Idles the main looper, so the app's direct reaction to the message has run before this
        // returns.
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, waiting for network replies, until the condition holds (fails after 10 s). */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked only after the condition, so a condition that is true at the
        // deadline still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lets pending network replies arrive when nothing is expected to change. */
    protected void settle() throws InterruptedException {
        // 15 rounds of 40 ms, about 0.6 s. There is no condition here, so this never fails.
        for (int i = 0; i < 15; i++) {
            idle();
            Thread.sleep(40);
        }
    }

    /** The data of every message the app sent to the game under this key, oldest first. */
    protected List<JSONObject> sent(String key) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String msg : engine.sent) {
            JSONObject json = new JSONObject(msg);
            // A message without a data object counts as an empty object, so a bare key still shows
            // in the list.
            if (json.getString("key").equals(key)) out.add(json.optJSONObject("data") == null ? new JSONObject() : json.getJSONObject("data"));
        }
        return out;
    }

    protected void waitForSent(String key, int count) throws Exception {
        waitFor(() -> {
            try {
                return sent(key).size() >= count;
            } catch (Exception e) {
                // Wrapped unchecked because BooleanSupplier cannot throw a checked exception. A
                // malformed message fails the wait.
                throw new RuntimeException(e);
            }
        });
    }

    /** The dialog showing on top, or null. */
    protected Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The last still-showing dialog in the shown list counts as the top one.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    protected <T extends Dialog> T waitForDialog(Class<T> type) throws Exception {
        waitFor(() -> type.isInstance(topDialog()));
        return type.cast(topDialog());
    }

    /** A view of the window by its id name. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(View root, String idName) {
        // Ids are looked up by name in the application package, so the name must match the
        // layout's id.
        int id = root.getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        return (T) root.findViewById(id);
    }

    protected <T extends View> T view(Dialog dialog, String idName) {
        // Looks views up from the dialog's decor view, so the dialog's window must already exist.
        return view(dialog.getWindow().getDecorView(), idName);
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
