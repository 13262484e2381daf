package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import rotd.gp.MainActivity;
import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part of the start: Robolectric hosts the app as Android would (MyApplication from the
 * manifest, then MainActivity), standard input plays the game and the user. Each line is a game message
 * (JSON, handed to the app as the game's sendToNative call), `save TEXT` (the game's sendToSave call), or
 * `click ID`, `type ID TEXT`, `drag ID DX DY`, `back` on the top window (the shown view with that id; the
 * float button's popup too). After each line it prints what the app sent to the game, the toasts, the top
 * window and where shown popups are, and writes target/screens/NN.png of the top window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = InstalledApplication.class)
public class Phone {
    /**
     * Back stack: the top is the shown activity. followActivities pushes and pops it as the app
     * starts and finishes activities.
     */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /**
     * sentSeen and toastsSeen count what was already printed, so report prints only new messages
     * and toasts.
     */
    private int sentSeen;
    private int toastsSeen;
    /**
     * Number of the next screenshot file.
     */
    private int step;

    public static void main(String[] args) {
        // Started before JUnit runs the test, so it is up before the app is created.
        StubServer.start();
        Result result = JUnitCore.runClasses(Phone.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        // Exit code 0 only when the test passed; System.exit also ends any threads still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Storage reads as mounted, as on a phone, for the app's code that uses external storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Providers are created before MainActivity starts, so the activity finds them ready.
        startProviders();
        // setup runs create, start, post-create, resume and visible, like a launch.
        activities.push(Robolectric.buildActivity(MainActivity.class).setup());
        // Reports the first screen before any input.
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            try {
                // A failing line is printed and the loop goes on, so one bad command does not end
                // the session.
                handle(line);
            } catch (Throwable e) {
                System.out.println("! " + e);
                e.printStackTrace(System.out);
            }
            // Settles and reports after every line, failed ones too.
            settle();
        }
    }

    /** Android creates the manifest's content providers when the process starts; Robolectric leaves that to the host. */
    public static void startProviders() throws Exception {
        android.content.pm.PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS | android.content.pm.PackageManager.GET_META_DATA);
        if (info.providers == null) return;
        for (android.content.pm.ProviderInfo provider : info.providers) {
            // Each provider is created with its ProviderInfo so its authority is set. A class not
            // on the class path throws and fails the run.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class)).create(provider);
        }
    }

    private void handle(String line) {
        // At most three parts, so TEXT in "type ID TEXT" keeps its spaces; for drag the third part
        // is "DX DY".
        String[] parts = line.split(" ", 3);
        // Checked before the commands: a line starting with '{' always goes to the game as JSON.
        if (line.startsWith("{")) {
            EgretNativeAndroid.current.callFromGame("sendToNative", line);
        } else if (parts[0].equals("save") && parts.length > 1) {
            // Drops "save " (five characters) and keeps the rest with its spaces: "save a b" sends
            // "a b".
            EgretNativeAndroid.current.callFromGame("sendToSave", line.substring(5));
        } else if (parts[0].equals("back")) {
            // A shown dialog gets back first, as on a phone.
            Dialog dialog = topDialog();
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                activities.peek().get().onBackPressed();
            }
        } else if (parts[0].equals("click")) {
            // find throws when the id is unknown or not shown. A missing ID throws too, and run
            // prints either error.
            find(parts[1]).performClick();
        } else if (parts[0].equals("type") && parts.length == 3) {
            ((TextView) find(parts[1])).setText(parts[2]);
        } else if (parts[0].equals("drag") && parts.length == 3) {
            // DX and DY may be separated by several spaces. A missing or non-numeric one throws
            // and is reported.
            String[] by = parts[2].split(" +");
            drag(find(parts[1]), Integer.parseInt(by[0]), Integer.parseInt(by[1]));
        } else {
            System.out.println("! say a JSON message, save TEXT, click ID, type ID TEXT, drag ID DX DY or back");
        }
    }

    /** The shown view with that id (itself and its parents visible): on the top dialog, else on a popup or the top activity. */
    private View find(String idName) {
        // getIdentifier gives 0 for an unknown name; then no root is searched and find throws.
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        // With a dialog shown, only the dialog is searched. Otherwise popups come before the
        // activity, so a popup's view wins over one with the same id beneath it.
        List<View> roots = topDialog() != null ? new ArrayList<>() : popups();
        roots.add(topWindow());
        for (View root : roots) {
            View view = id == 0 ? null : shown(root, id);
            if (view != null) return view;
        }
        throw new IllegalArgumentException("no view " + idName + " shown on the top window");
    }

    private static View shown(View view, int id) {
        // A hidden or gone view hides its whole subtree, so its children are not searched.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getId() == id) return view;
        if (!(view instanceof ViewGroup)) return null;
        // Depth first in child order; the first match wins.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** A finger down on the middle of the view, moved by dx,dy and lifted, given to its window as the touch screen does. */
    private void drag(View view, int dx, int dy) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The middle of the view on screen: at 100,200 with size 50x40 the finger lands at
        // 125,220.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // All three events share one down time, so they form one gesture.
        long down = SystemClock.uptimeMillis();
        // Given to the root so the touch reaches the view through its parents, as a real touch
        // does.
        touch(view.getRootView(), down, MotionEvent.ACTION_DOWN, x, y);
        touch(view.getRootView(), down, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view.getRootView(), down, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static void touch(View window, long down, int action, float x, float y) {
        int[] at = new int[2];
        window.getLocationOnScreen(at);
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        // Root views take window-relative coordinates. With the window at 300,500, a touch at
        // 325,520 arrives as 25,20.
        event.offsetLocation(-at[0], -at[1]);
        window.dispatchTouchEvent(event);
        // Idles after each event, so work posted by one event runs before the next.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity a window was made with (a dialog or popup belongs to it), or null. */
    public static Activity owner(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The last dialog shown over the top activity: a finished activity's dialogs are gone, a covered one's lie under it. */
    private Dialog topDialog() {
        // Dialogs are listed in the order shown; walking from the end finds the newest one still
        // showing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && owner(shown.get(i).getContext()) == activities.peek().get()) return shown.get(i);
        }
        return null;
    }

    /** The shown popup windows (panels) over the top activity, such as the float button. */
    private List<View> popups() {
        List<View> popups = new ArrayList<>();
        WindowManager windows = activities.peek().get().getWindowManager();
        // Every root added through this window manager. Only shown application panels (popup
        // windows) of the top activity are kept.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            int type = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
            if (type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL && root.isShown()
                    && owner(root.getContext()) == activities.peek().get()) popups.add(root);
        }
        return popups;
    }

    private View topWindow() {
        Dialog dialog = topDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : activities.peek().get().getWindow().getDecorView();
    }

    /** Runs the main looper until idle, waiting a little for network replies, then reports. */
    private void settle() throws Exception {
        // 25 rounds of idling plus 80 ms sleeps give background threads, e.g. downloads, about 2 s
        // to post their results.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked every round, so an activity started by a posted task is launched within the
            // same settle.
            followActivities();
            Thread.sleep(80);
        }
        report();
    }

    /** Starts the activities the app asked for and returns to the previous one when the top one finishes. */
    private void followActivities() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        // Takes every start the app asked for; each new activity covers the one before.
        while ((intent = app.getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            Class<? extends Activity> type = null;
            try {
                // An implicit intent, or a class not on the class path, is only printed and not
                // started.
                if (component != null) type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException ignored) {
            }
            if (type == null) {
                System.out.println("intent: " + intent);
                continue;
            }
            // The covered activity is paused and stopped before the new one is set up.
            activities.peek().pause().stop();
            activities.push(Robolectric.buildActivity(type, intent).setup());
        }
        // The bottom activity is never popped, so peek always has an activity.
        while (activities.size() > 1 && activities.peek().get().isFinishing()) {
            Activity done = activities.pop().pause().stop().destroy().get();
            ActivityController<? extends Activity> back = activities.peek();
            // Hands the finished activity's result to the one below; receiveResult matches it to
            // the request by the intent that started it.
            shadowOf(back.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            // Then the covered activity is brought back through restart, start and resume.
            back.restart().start().resume();
        }
    }

    private void report() throws Exception {
        EgretNativeAndroid engine = EgretNativeAndroid.current;
        if (engine != null) {
            // Prints only messages after sentSeen; skipped while no engine exists.
            for (; sentSeen < engine.sent.size(); sentSeen++) System.out.println("sendToJS: " + engine.sent.get(sentSeen));
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            // The toast text is read by reflection from the shadow's text field.
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text");
            System.out.println("toast: " + text);
        }
        Dialog dialog = topDialog();
        System.out.println("top: " + (dialog != null ? dialog.getClass().getName() : activities.peek().get().getClass().getName()));
        for (View popup : popups()) {
            // Popup windows wrap their content in internal PopupWindow$ views; these are unwrapped
            // to report the app's own view.
            View content = popup;
            while (content.getClass().getName().startsWith("android.widget.PopupWindow$")) content = ((ViewGroup) content).getChildAt(0);
            int[] at = new int[2];
            content.getLocationOnScreen(at);
            System.out.println("popup: " + content.getClass().getSimpleName() + " at " + at[0] + "," + at[1] + " size " + content.getWidth() + "x" + content.getHeight());
        }
        View root = topWindow();
        // A window not yet laid out is measured at most screen size and laid out at 0,0, so it can
        // still be drawn.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            int w = View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
            int h = View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.AT_MOST);
            root.measure(w, h);
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        // No file is written for an empty window.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            // Two-digit names from 00 keep step order when sorted, up to 99. step counts only
            // screens actually saved.
            File png = new File(dir, String.format("%02d.png", step++));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png.getPath());
        }
    }
}
