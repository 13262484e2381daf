/*
 * Tests the account actions a game asks for by JSON messages: switching account and deleting the
 * account, each starting from the saved email user logged in by startLoggedIn. Each test keeps the
 * current token before acting, so it can then ask the stub server whether that token is still
 * issued. It also counts the engine's sent messages, to prove which paths told the game nothing.
 */
package com.dorratia;

import com.dorratia.ninefuncdk.R;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.dialog.DeleteDialog;
import com.pelrenor.mobile.utils.SPUtil;

import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class AccountTest extends LoginSteps {
    /** JOBS 10: the game's switchAccount logs out on the server, then the game is told and the launch image is back. */
    @Test
    public void switchAccountLogsOutAndTellsGame() throws Exception {
        startLoggedIn();
        String token = BaseInfo.getInstance().getToken().getToken();
        game("{\"key\":\"switchAccount\"}");
        waitForSent("switchAccount", 1);
        assertFalse(server.isIssuedToken(token));
        assertEquals("{\"key\":\"switchAccount\"}", engine.sent.get(engine.sent.size() - 1));
        // One child on the root layout means the launch image is shown again; after a good login
        // LoginTest expects zero children.
        assertEquals(1, engine.getRootFrameLayout().getChildCount());
    }

    /** JOBS 11: del_acc asks first; cancel, or a deletion the server refuses, keeps the login and tells the game nothing; confirm deletes, toasts, renews the key, tells the game. */
    @Test
    public void deleteAccountOnlyAfterConfirm() throws Exception {
        startLoggedIn();
        String token = BaseInfo.getInstance().getToken().getToken();
        String salt = SPUtil.getString("SALT");
        // Baseline size: a cancel and a refused deletion must both leave engine.sent at exactly
        // this count.
        int messages = engine.sent.size();
        game("{\"key\":\"del_acc\"}");
        view(waitForDialog(DeleteDialog.class), "fun_thank").performClick();
        settle();
        assertFalse(topDialog() instanceof DeleteDialog);
        assertTrue(server.isIssuedToken(token));
        assertEquals(messages, engine.sent.size());

        String sessionid = BaseInfo.getInstance().getSessionObj().getSessionid();
        // The server does not know this session id, so it refuses the deletion with the
        // expired-login toast. The real id is put back afterwards, so the confirmed deletion below
        // can succeed.
        BaseInfo.getInstance().getSessionObj().setSessionid("expired");
        game("{\"key\":\"del_acc\"}");
        view(waitForDialog(DeleteDialog.class), "fun_good").performClick();
        waitFor(() -> "the login has expired, please log in again".equals(lastToast()));
        assertEquals(token, BaseInfo.getInstance().getToken().getToken());
        assertEquals(messages, engine.sent.size());
        BaseInfo.getInstance().getSessionObj().setSessionid(sessionid);

        game("{\"key\":\"del_acc\"}");
        view(waitForDialog(DeleteDialog.class), "fun_good").performClick();
        waitForSent("switchAccount", 1);
        assertEquals(activity.getString(R.string.fun_delete_success), lastToast());
        assertFalse(server.isIssuedToken(token));
        // The last getprivkey request sent to the passport path is the key renewal. Its salt must
        // equal the newly stored SALT and differ from the one saved before deletion.
        Map<String, String> key = null;
        for (Map<String, String> request : server.requests("/user/sdk_passport.php")) {
            if ("getprivkey".equals(request.get("do"))) key = request;
        }
        assertEquals(SPUtil.getString("SALT"), key.get("salt"));
        assertNotEquals(salt, key.get("salt"));
    }
}
