/*
 * Tests the login paths the game starts: a login sent before init succeeded, a silent login of the
 * saved email user, a login the channel server refuses, and one whose session ends on the server
 * between its token request and the platform check. The stub server's game.id and app.key are
 * changed to force a refusal, and a finally block always restores them, so the steps after it see
 * the normal values. The number of children on the root layout tells whether the launch image is
 * still shown: zero after a good login, one otherwise.
 */
package com.dorratia;

import android.os.Build;

import com.pelrenor.mobile.base.FunSDK;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.dialog.LoginDialog;
import com.pelrenor.mobile.dialog.LoginSuccessTipDialog;
import com.pelrenor.mobile.utils.SPUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import rotd.gp.ComConst;
import rotd.gp.MainActivity;
import start.Phone;
import stubs.server.PlatformHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends LoginSteps {
    private static final String TOKEN_PATH = "/user/getToken/index.php";

    /** JOBS 3: a login sent while init has not succeeded (state request refused) waits, and runs once a later init succeeds. */
    @Test
    public void loginBeforeInitIsReplayedAfterInit() throws Exception {
        Phone.startProviders();
        // A game id of 0 makes the state request fail, so init does not succeed; the login sent
        // below must then wait instead of opening a dialog.
        server.set("game.id", "0");
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> EgretNativeAndroid.current != null);
            engine = EgretNativeAndroid.current;
            settle();
            gameLogin();
            settle();
            assertNull(topDialog());
        } finally {
            server.set("game.id", FunSDK.getInstance().getAppID());
        }
        // A second activity starts with the right game id. Its init succeeds and the waiting login
        // runs, which is shown by the login dialog appearing.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForDialog(LoginDialog.class);
        // Records this replayed login as the latest one, so the next gameLogin waits out the 1.6 s
        // gap.
        lastLogin = System.currentTimeMillis();
    }

    /** JOBS 3, 7: the saved email user logs in silently; the game gets the signed login and device fields; the launch image goes. */
    @Test
    public void savedEmailUserLogsInSilentlyAndGameGetsSignedLogin() throws Exception {
        JSONObject login = startLoggedIn();
        assertFalse(topDialog() instanceof LoginDialog);
        assertEquals(ComConst.snKey, login.getString("snKey"));
        assertEquals(ComConst.zoneKey, login.getString("zoneKey"));
        assertEquals(BaseInfo.getInstance().getToken().getUserID(), login.getString("snOpenId"));
        // The sign is the md5 of openId, timestamp and tsKey joined with no separator. Recomputing
        // it here checks that the SDK signed exactly these fields.
        assertEquals(PlatformHandler.md5(login.getString("openId") + login.getLong("timestamp") + ComConst.tsKey),
                login.getString("sign"));
        assertEquals("1", login.getString("is_native"));
        assertEquals("android", login.getString("nat_device"));
        assertEquals(Build.MODEL, login.getString("dev_model"));
        assertEquals(Build.VERSION.SDK_INT, login.getInt("dev_sdk"));
        assertEquals(Build.VERSION.RELEASE, login.getString("dev_version"));
        assertEquals(Build.MANUFACTURER, login.getString("dev_firm"));
        assertEquals(0, engine.getRootFrameLayout().getChildCount());
    }

    /** JOBS 7: the channel server refuses the login: no game login, the saved login cleared, its message toasted. */
    @Test
    public void refusedLoginClearsStateAndToasts() throws Exception {
        startApp();
        savedEmailUser();
        // A different app key makes the channel server's sign check fail, and the SDK shows that
        // as the toast "sign error".
        server.set("app.key", "another");
        try {
            gameLogin();
            waitFor(() -> "sign error".equals(lastToast()));
        } finally {
            server.set("app.key", FunSDK.getInstance().getAppKey());
        }
        settle();
        assertTrue(sent("login").isEmpty());
        // A refused login must wipe what savedEmailUser stored, so no later start logs in silently
        // with it.
        assertFalse(SPUtil.getBoolean("LOGIN_SIGN"));
        assertEquals("", SPUtil.getString("FUN_ACCOUNT"));
        assertNull(BaseInfo.getInstance().getToken());
        assertEquals(1, engine.getRootFrameLayout().getChildCount());
    }

    /** The platform refuses a channel token that was ended before its check: the game gets no login. */
    @Test
    public void tokenEndedBeforePlatformCheckIsRefused() throws Exception {
        startApp();
        String email = savedEmailUser();
        // Number of token requests before the login. The loop below polls for one more, for at
        // most 10 s, so that the sessions are ended after the token request but before the
        // platform check.
        int tokens = server.requests(TOKEN_PATH).size();
        gameLogin();
        long end = System.currentTimeMillis() + 10000;
        while (server.requests(TOKEN_PATH).size() == tokens && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(5);
        }
        logOutElsewhere(email);
        waitForDialog(LoginSuccessTipDialog.class);
        settle();
        assertTrue(sent("login").isEmpty());
        assertEquals(1, engine.getRootFrameLayout().getChildCount());
    }

    /** The account's sessions end on the server, as a logout from another device does. */
    private void logOutElsewhere(String email) throws Exception {
        long time = System.currentTimeMillis();
        // The unlogin form is signed with the md5 of the sign key, app id and sign secret joined
        // by '#', followed by the same time that is sent in the time field.
        String form = "do=unlogin&username=" + URLEncoder.encode(email, "UTF-8") + "&time=" + time
                + "&sign=" + PlatformHandler.md5("YOUR_SIGN_KEY#" + FunSDK.getInstance().getAppID() + "#YOUR_SIGN_SECRET" + time);
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/user/sdk_passport.php").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // A reply containing "ret":1 means the sessions were ended. Otherwise the test fails here,
        // not later with a misleading result.
        assertTrue(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"ret\":1"));
    }
}
