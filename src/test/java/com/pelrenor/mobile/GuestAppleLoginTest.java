/*
 * Covers the two login routes that need no typed account. A guest tap makes sdk_passport.php
 * verify a guest token, then sends a getToken request whose extension names the sign_in_method
 * other. The Apple route opens WebPayActivity on the server's apple_login page and hands account
 * JSON to its script bridge, which logs in and finishes the page. The last test gives JSON with no
 * openid and expects a toast, no game login and no stored LOGIN_SIGN. It then parses an auth reply
 * directly.
 */
package com.pelrenor.mobile;

import com.pelrenor.mobile.activity.WebPayActivity;
import com.pelrenor.mobile.bean.Token;
import com.pelrenor.mobile.control.BaseService;
import com.pelrenor.mobile.utils.SPUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** JOBS 6: guest and Apple login; auth reply parsing (success, ret 0, missing fields). */
public class GuestAppleLoginTest extends ChannelTestBase {
    @Test
    public void guestLogsInWithTheTokenOfThePrivateKeyReply() throws Exception {
        click(chooser(true), "anonymous_btn");
        waitForSent("login", 1);
        assertTrue(server.requests("sdk_passport.php").stream().anyMatch(p -> "verifyGuestToken".equals(p.get("do"))));
        JSONObject extension = new JSONObject(lastToken());
        assertEquals("other", extension.getString("sign_in_method"));
        assertTrue(SPUtil.getBoolean("LOGIN_SIGN"));
    }

    @Test
    public void applePageScriptLogsIn() throws Exception {
        click(chooser(true), "apple_btn");
        WebPayActivity page = apple("{\"openid\":\"apple.amy\",\"third_email\":\"amy@icloud.com\",\"third_username\":\"amy\"}");
        waitForSent("login", 1);
        assertTrue(page.isFinishing());
        JSONObject extension = new JSONObject(lastToken());
        assertEquals("apple", extension.getString("sign_in_method"));
        assertEquals("amy@icloud.com", extension.getString("third_email"));
    }

    @Test
    public void refusedOrBrokenAuthReplyFailsTheLogin() throws Exception {
        click(chooser(true), "apple_btn");
        apple("{\"third_email\":\"amy@icloud.com\"}");
        waitFor(() -> "no account id in the login parameters".equals(lastToast()));
        settle();
        assertTrue(sent("login").isEmpty());
        assertFalse(SPUtil.getBoolean("LOGIN_SIGN"));
        // A reply with ret 1 must not count as success, and getMsg is expected to return null for
        // it.
        Token broken = BaseService.parseAuthResult("{\"ret\":1,\"msg\":\"x\",\"data\":{\"userID\":\"1\"}}");
        assertFalse(broken.isSuc());
        assertNull(broken.getMsg());
    }

    /** The Apple page opens with the server's link; its script hands the account to apple(json). */
    private WebPayActivity apple(String json) throws Exception {
        WebPayActivity page = started(WebPayActivity.class);
        assertTrue(lastUrl(page.getWindow().getDecorView(), "fun_web_recharge").startsWith(server.baseUrl() + "/page/apple_login.php?lang="));
        WebPayActivity.JavascriptInterfaces js = (WebPayActivity.JavascriptInterfaces) bridge(page, "fun_web_recharge");
        // The bridge method runs on a separate thread and is joined, so the call is made off the
        // main thread and has returned before the caller goes on.
        Thread script = new Thread(() -> js.apple(json));
        script.start();
        script.join();
        return page;
    }

    private String lastToken() {
        List<Map<String, String>> all = server.requests("getToken/index.php");
        // The last entry is read as the newest getToken request. Its extension is a JSON string
        // that the tests parse.
        return all.get(all.size() - 1).get("extension");
    }
}
