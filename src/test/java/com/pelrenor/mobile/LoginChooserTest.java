/*
 * Opens the login chooser with consent left unticked while the server allows only the email and
 * other channels. It checks which buttons show, and that a tap without consent is refused with a
 * toast and a shake animation. It also checks that the two agreement links open pages whose URLs
 * end in type=1 and type=2. After waiting past the tap guard, it sends two login requests in a row
 * and expects two choosers shown in all: the first one plus one more.
 */
package com.pelrenor.mobile;

import android.view.View;

import com.pelrenor.mobile.dialog.LoginDialog;
import com.pelrenor.mobile.dialog.RegisterAgreementDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

/** JOBS 4: the login chooser; the login double-tap guard. */
public class LoginChooserTest extends ChannelTestBase {
    @Test
    public void chooserNeedsConsentHidesRefusedChannelsAndOpensAgreements() throws Exception {
        server.set("login.channels", "email,other");
        LoginDialog dialog = chooser(false);
        View root = dialog.getWindow().getDecorView();
        assertEquals(View.GONE, view(root, "google_btn").getVisibility());
        assertEquals(View.GONE, view(root, "facebook_btn").getVisibility());
        assertEquals(View.GONE, view(root, "apple_btn").getVisibility());
        assertEquals(View.VISIBLE, view(root, "anonymous_btn").getVisibility());
        assertEquals("Sign in with Email", text(root, "account_btn"));
        // The tap is made with a direct performClick rather than click(), so no queued main-thread
        // work runs before the toast and animation checks.
        view(root, "anonymous_btn").performClick();
        assertEquals("Please read and agree to the User Agreement and Privacy Policy first.", lastToast());
        assertNotNull(view(root, "ll_snake").getAnimation());
        assertTrue(dialog.isShowing());
        click(root, "fun_user_agreement");
        RegisterAgreementDialog page = waitForDialog(RegisterAgreementDialog.class);
        assertEquals("User Agreement", text(page.getWindow().getDecorView(), "title_tv"));
        assertTrue(lastUrl(page.getWindow().getDecorView(), "fun_web_view").endsWith("&type=1"));
        click(page, "head_close");
        click(root, "fun_privacy_policy");
        page = waitForDialog(RegisterAgreementDialog.class);
        assertEquals("Privacy Policy", text(page.getWindow().getDecorView(), "title_tv"));
        assertTrue(lastUrl(page.getWindow().getDecorView(), "fun_web_view").endsWith("&type=2"));
        // Waits out the guard window started by the first chooser's request. Of the two
        // back-to-back requests that follow, only one should open a chooser.
        Thread.sleep(1500);
        game("{\"key\":\"login\"}");
        game("{\"key\":\"login\"}");
        assertEquals(2, choosers());
    }

    private long choosers() {
        // Counts every LoginDialog that Robolectric recorded as shown during the test, including
        // ones already dismissed.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoginDialog).count();
    }
}
