package com.pelrenor.mobile.services;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.adjust.sdk.ActivityPackage;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.pelrenor.mobile.base.FunSDK;
import com.pelrenor.mobile.dialog.LoginDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import rotd.gp.AppTestBase;
import start.Phone;

import static org.robolectric.Shadows.shadowOf;

/** Channel SDK flows through the served libraries: logins, pays, and what the libraries keep of them. */
public abstract class LibraryTestBase extends AppTestBase {

    /** Wall time of the last login or pay asked in this process: the SDK ignores a repeat within 1.5 s (login) or 2 s (pay). */
    private static long lastLogin, lastPay;

    /** The game asks to log in and the user picks a button of the login chooser. */
    protected void chooser(String button) throws Exception {
        // Waits until 1.6 s have passed since the last login, so the SDK's 1.5 s repeat guard does
        // not drop this one.
        Thread.sleep(Math.max(0, lastLogin + 1600 - System.currentTimeMillis()));
        lastLogin = System.currentTimeMillis();
        game("{\"key\":\"login\"}");
        LoginDialog chooser = dialog(LoginDialog.class);
        CheckBox privacy = view(chooser, "checkbox");
        // Login buttons need the privacy box ticked. Clicking a box that is already ticked would
        // untick it.
        if (!privacy.isChecked()) privacy.performClick();
        view(chooser, button).performClick();
        idle();
    }

    /** The newest showing dialog of this type over this test's activity (a late tip may be on top of it). */
    protected <T extends Dialog> T dialog(Class<T> type) throws Exception {
        // One-element array so the lambda can hand the dialog out.
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                // Scans the whole list so the last match wins. Dialogs owned by other activities
                // are skipped.
                if (type.isInstance(shown) && shown.isShowing() && Phone.owner(shown.getContext()) == activity) found[0] = shown;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    protected void loginAsGuest() throws Exception {
        // Counts login messages first, so waiting for one more works whatever earlier logins sent.
        int before = sent("login").size();
        chooser("anonymous_btn");
        waitForSent("login", before + 1);
    }

    protected void loginWithGoogle(String id) throws Exception {
        int before = sent("login").size();
        chooser("google_btn");
        handResult(Activity.RESULT_OK, googleSignedIn(id));
        waitForSent("login", before + 1);
    }

    /** What Google's SignInHubActivity hands back for a signed-in account. */
    public static Intent googleSignedIn(String id) throws Exception {
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"" + id + "\",\"tokenId\":\"idtoken-" + id
                + "\",\"email\":\"" + id + "@gmail.example\",\"displayName\":\"Gina\",\"expirationTime\":\"4102444800\","
                + "\"obfuscatedIdentifier\":\"" + id + "\",\"grantedScopes\":[\"email\"]}");
        // googleSignInAccount and googleSignInStatus are the extras the result is read from.
        return new Intent().putExtra("googleSignInAccount", account);
    }

    public static Intent googleFailed(int statusCode) {
        return new Intent().putExtra("googleSignInStatus", new Status(statusCode));
    }

    /** The game pays for a product; the platform prices it at amount. */
    protected void pay(String productId, int amount) throws Exception {
        pay(productId, amount, 1);
    }

    /** The game sends the pay message this many times at once. */
    protected void pay(String productId, int amount, int times) throws Exception {
        // Waits until 2.5 s have passed since the last pay, so the 2 s guard does not drop the
        // first message. The repeats are sent back to back, inside that guard.
        Thread.sleep(Math.max(0, lastPay + 2500 - System.currentTimeMillis()));
        for (int i = 0; i < times; i++) {
            game("{\"key\":\"pay\",\"data\":{\"areaId\":\"s1\",\"areaName\":\"Server 1\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
                    + "\"roleLevel\":12,\"vipGrade\":\"2\",\"productId\":\"" + productId + "\",\"productName\":\"Gems\","
                    + "\"productDescribe\":\"60 gems\",\"gameOrderNo\":\"g1\",\"amount\":" + amount
                    + ",\"extension\":\"x\",\"timestamp\":1700000000,\"sign\":\"s\"}}");
        }
        // Stamped after the loop, so the next pay waits from the last message sent.
        lastPay = System.currentTimeMillis();
    }

    /** The result a started screen hands back to the activity that asked for it; returns its request code. */
    protected int handResult(int resultCode, Intent data) {
        // Takes and removes the next started-for-result activity. If none was started, started is
        // null and this throws NullPointerException.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        idle();
        return started.requestCode;
    }

    /** Waits for the app to start an activity of this class and returns its intent. */
    protected Intent started(Class<? extends Activity> type) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains every started activity. The last match wins and all the others are consumed.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Callback parameters of the last event Adjust queued for its servers under this token (waits for it). */
    protected JSONObject adjustEvent(String token) throws Exception {
        JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            // Adjust keeps its queue here as a serialized list. A read that fails because the file
            // is missing or half written just retries.
            File queue = new File(FunSDK.getInstance().getApplication().getFilesDir(), "AdjustIoPackageQueue");
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(queue))) {
                for (Object item : (List<?>) in.readObject()) {
                    Map<String, String> params = ((ActivityPackage) item).getParameters();
                    // The last match wins, so a repeated event gives the newest params.
                    if (token.equals(params.get("event_token"))) found[0] = new JSONObject(params.get("callback_params"));
                }
            } catch (Exception e) {
                return false;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits until a file Crashlytics keeps for its open session (keys, user-data) holds the text. */
    protected void crashlyticsKeeps(String name, String text) throws Exception {
        File sessions = new File(FunSDK.getInstance().getApplication().getFilesDir(), ".crashlytics.v3/rotd.gp/open-sessions");
        waitFor(() -> {
            // A missing directory, a missing file or a failed read all just keep waiting.
            for (File session : sessions.exists() ? sessions.listFiles() : new File[0]) {
                try {
                    if (new String(Files.readAllBytes(new File(session, name).toPath()), StandardCharsets.UTF_8).contains(text)) return true;
                } catch (Exception ignored) {
                }
            }
            return false;
        });
    }
}
