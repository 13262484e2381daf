/*
 * Runs PayControl through the served library against the test server. With h5_status at 1, a pay
 * opens WebPayActivity on the h5 pay page. The test then uses that page's AndroidOc bridge to read
 * the order parameters, set the badge, start a Google pay that fetches one order id, and close the
 * page. Other tests cover an order id that fails twice, a double tap, and an unbound guest whose
 * choice on the bind tip decides whether the pay goes on. payTypeRequests counts /user/state.php
 * calls, which mark a pay that got past the guards.
 */
package com.pelrenor.mobile.control;

import android.view.View;
import android.webkit.WebView;

import com.pelrenor.mobile.activity.WebPayActivity;
import com.pelrenor.mobile.dialog.BindingEmailTipDialog;
import com.pelrenor.mobile.dialog.FloatMenuDialog;
import com.pelrenor.mobile.floatView.FloatView;
import com.pelrenor.mobile.services.LibraryTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JOBS 12, channel side: PayControl's guards, the web pay route (h5_status 1) with its script bridge, a refused order id. */
public class PayControlTest extends LibraryTestBase {

    private int payTypeRequests() {
        return server.requests("/user/state.php").size();
    }

    @Test
    public void webPayPageWithItsScriptBridge() throws Exception {
        server.set("pay.h5_status", "1");
        startApp();
        loginWithGoogle("g-web");
        pay("gems60", 6);
        // Builds the pay page from the intent the library started, the way Android would.
        WebPayActivity page = Robolectric.buildActivity(WebPayActivity.class, started(WebPayActivity.class)).setup().get();
        WebView web = view(page.getWindow().getDecorView(), "fun_web_recharge");
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/pay/h5.php?gameid=1001"));
        WebPayActivity.JavascriptInterfaces bridge = (WebPayActivity.JavascriptInterfaces) shadowOf(web).getJavascriptInterface("AndroidOc");

        JSONObject params = new JSONObject(bridge.params());
        assertEquals("Gems", params.getString("product_name"));
        // money comes back as the 6 passed to pay, read as a double with zero tolerance.
        assertEquals(6.0, params.getDouble("money"), 0);
        assertEquals("google", params.getString("login_method"));
        assertEquals("Hero", params.getString("role_name"));

        View badge = view(FloatView.getInstance().getContentView(), "fun_floatwindows_msg_state");
        // This bridge call runs on the test thread, and idle runs queued main-thread work before
        // the badge is read.
        bridge.checkMsg(3);
        idle();
        assertEquals(View.VISIBLE, badge.getVisibility());

        int orders = server.requests("/getOrderID.php").size();
        bridge.google();
        waitForSent("pay", 1);
        // The Google route must report resCode 0 to the game, after exactly one more
        // getOrderID.php request.
        assertEquals(0, sent("pay").get(0).getInt("resCode"));
        assertEquals(orders + 1, server.requests("/getOrderID.php").size());
        bridge.close();
        idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void orderIdRefusedOrNotJsonFailsThePayAndFreesTheNext() throws Exception {
        server.set("pay.h5_status", "0");
        startApp();
        loginWithGoogle("g-refused");
        // The first pay runs with a wrong app key during an outage, and the second with the wrong
        // key alone. The finally block restores both settings so later tests see the normal
        // server.
        server.set("app.key", "not-the-app-key");
        server.set("order.outage", "true");
        try {
            pay("gems60", 6);
            waitForSent("pay", 1);
            server.set("order.outage", "false");
            pay("gems60", 6);
            waitForSent("pay", 2);
        } finally {
            server.set("app.key", "a1f21ceeaab95adb242958711c60b9f0");
            server.set("order.outage", "false");
        }
        assertEquals(0, sent("pay").get(0).getInt("resCode"));
        assertEquals(0, sent("pay").get(1).getInt("resCode"));
        // The last failure must show the server's sign error text.
        assertEquals("sign error", lastToast());
        int orders = server.requests("/getOrderID.php").size();
        pay("gems60", 6);
        // A later pay must reach getOrderID.php again, which shows that the failed orders left no
        // pay blocked.
        waitFor(() -> server.requests("/getOrderID.php").size() == orders + 1);
    }

    @Test
    public void doubleTapIsIgnored() throws Exception {
        server.set("pay.h5_status", "0");
        startApp();
        loginWithGoogle("g-tap");
        int requests = payTypeRequests();
        // A pay with 2 as the third argument is expected to give the too-fast toast, one state
        // request and one pay callback.
        pay("gems60", 6, 2);
        waitFor(() -> "You are tapping too fast. Please try again in a moment.".equals(lastToast()));
        waitForSent("pay", 1);
        settle();
        assertEquals(requests + 1, payTypeRequests());
        assertEquals(1, sent("pay").size());
    }

    @Test
    public void unboundGuestSeesBindTipFirst() throws Exception {
        server.set("pay.h5_status", "0");
        startApp();
        loginAsGuest();
        view(dialog(BindingEmailTipDialog.class), "fun_btn_cancel").performClick();
        int requests = payTypeRequests();
        pay("gems60", 6);
        // Choosing to bind opens the center instead; no state request follows, so the pay stops
        // there.
        view(dialog(BindingEmailTipDialog.class), "fun_btn_confirm").performClick();
        dialog(FloatMenuDialog.class);
        settle();
        assertEquals(requests, payTypeRequests());

        // Cancelling the tip this time lets the same pay go on to one state request and a
        // callback.
        pay("gems60", 6);
        view(dialog(BindingEmailTipDialog.class), "fun_btn_cancel").performClick();
        waitForSent("pay", 1);
        assertEquals(requests + 1, payTypeRequests());
    }
}
