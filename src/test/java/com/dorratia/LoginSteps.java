package com.dorratia;

import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.utils.SPUtil;

import org.json.JSONObject;

import rotd.gp.AppTestBase;

/** Start-up order and the shortest real login (a returning email user) for the tests of this package. */
public abstract class LoginSteps extends AppTestBase {
    /** When the SDK's login last ran. */
    protected static long lastLogin;

    /** What the SDK keeps of a returning email user (last channel, account, password); the server holds the account. */
    protected String savedEmailUser() {
        // nanoTime keeps the address unique, so addAccount never meets an account from an earlier
        // test.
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
        // Waits until 1.6 s after the previous login, 100 ms past the guard. For example, a login
        // 400 ms ago means a 1200 ms sleep. Math.max gives 0 once that time has passed.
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
