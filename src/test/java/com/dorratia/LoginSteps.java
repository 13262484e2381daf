package com.dorratia;

import android.Manifest;

import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.utils.SPUtil;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.robolectric.annotation.Config;

import rotd.gp.AppTestBase;
import rotd.gp.MyApplication;
import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Start-up order and the shortest real login (a returning email user) for the tests of this package. */
@Config(application = LoginSteps.InstalledApplication.class)
public abstract class LoginSteps extends AppTestBase {
    /** The app as installed: Android grants the manifest's normal permissions at install, Robolectric does not. */
    public static class InstalledApplication extends MyApplication {
        @Override
        public void onCreate() {
            shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WAKE_LOCK);
            super.onCreate();
        }
    }

    /** When the SDK's login last ran. */
    protected static long lastLogin;

    /** The application starts before @Before: the stand-in must already listen for the device activation. */
    @BeforeClass
    public static void serverBeforeApplication() {
        StubServer.start();
    }

    /** What the SDK keeps of a returning email user (last channel, account, password); the server holds the account. */
    protected String savedEmailUser() {
        String email = "u" + System.nanoTime() + "@mail.example";
        server.addAccount(email, "pw123456");
        SPUtil.share("LOGIN_SIGN", true);
        BaseInfo.getInstance().setRegType("6");
        SPUtil.share("FUN_ACCOUNT", email);
        SPUtil.share("FUN_PWD", "pw123456");
        return email;
    }

    /** The game's login, outside the SDK's 1.5 s double-tap guard of the previous one. */
    protected void gameLogin() throws Exception {
        Thread.sleep(Math.max(0, lastLogin + 1600 - System.currentTimeMillis()));
        lastLogin = System.currentTimeMillis();
        game("{\"key\":\"login\"}");
    }

    /** Starts the app and logs the saved email user in; returns the game's login data. */
    protected JSONObject startLoggedIn() throws Exception {
        startApp();
        savedEmailUser();
        gameLogin();
        waitForSent("login", 1);
        return sent("login").get(0);
    }
}
