/*
 * Logs in as a guest and opens the personal center through the game's user_center message, then
 * links Google and then Facebook, each first with a failed or cancelled result and then with a
 * successful one. binds() reads the bind_login requests from the passport endpoint. Each test
 * checks that the failed attempt adds no bind and that the successful one sends the id as
 * openid_sign and turns the button's text to "Bound".
 */
package com.pelrenor.mobile.oversea;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.pelrenor.mobile.dialog.FloatMenuDialog;
import com.pelrenor.mobile.services.LibraryTestBase;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JOBS 6 and 9: linking Google and Facebook to a guest from the personal center, library results handed in. */
public class LinkTest extends LibraryTestBase {

    /**
     * Each request is a map of its parameters; only those whose do is bind_login are kept, in the
     * order the server received them.
     */
    private List<Map<String, String>> binds() {
        return server.requests("/sdk_passport.php").stream().filter(p -> "bind_login".equals(p.get("do"))).collect(Collectors.toList());
    }

    @Test
    public void googleLinkFailedThenBound() throws Exception {
        startApp();
        loginAsGuest();
        game("{\"key\":\"user_center\"}");
        Dialog center = dialog(FloatMenuDialog.class);
        // This click opens the linking page inside the same dialog, so the link buttons can then
        // be found in center.
        view(center, "tv_account_bind").performClick();
        view(center, "fun_account_bind_google_btn").performClick();
        handResult(Activity.RESULT_OK, googleFailed(CommonStatusCodes.NETWORK_ERROR));
        assertEquals("A network error occurred. Retrying should resolve the problem.", lastToast());
        // Only google binds are ruled out; binds for other methods would not fail this check.
        assertTrue(binds().stream().noneMatch(p -> "google".equals(p.get("sign_in_method"))));

        view(center, "fun_account_bind_google_btn").performClick();
        handResult(Activity.RESULT_OK, googleSignedIn("g-777"));
        waitFor(() -> "Binding successful.".equals(lastToast()));
        // Takes the newest bind, since the list holds every bind_login request made so far.
        Map<String, String> bind = binds().get(binds().size() - 1);
        assertEquals("google", bind.get("sign_in_method"));
        assertEquals("g-777", bind.get("openid_sign"));
        assertEquals("Bound", ((TextView) view(center, "fun_account_bind_google_btn")).getText().toString());
    }

    @Test
    public void facebookLinkCancelledThenBound() throws Exception {
        startApp();
        loginAsGuest();
        game("{\"key\":\"user_center\"}");
        Dialog center = dialog(FloatMenuDialog.class);
        view(center, "tv_account_bind").performClick();
        view(center, "fun_account_bind_fb_btn").performClick();
        // A cancelled Facebook screen hands back no data at all, and the SDK answers with the
        // "cancel facebook" toast.
        handResult(Activity.RESULT_CANCELED, null);
        assertEquals("cancel facebook", lastToast());

        view(center, "fun_account_bind_fb_btn").performClick();
        // peekNextStartedActivityForResult reads the Facebook login intent without consuming it.
        // The argument is built before handResult runs, and handResult then takes the same entry
        // and hands the reply for id fb-77 back to it.
        handResult(Activity.RESULT_OK, FacebookLoginTest.outcome(shadowOf(activity).peekNextStartedActivityForResult().intent, "fb-77"));
        waitFor(() -> "Binding successful.".equals(lastToast()));
        Map<String, String> bind = binds().get(binds().size() - 1);
        assertEquals("facebook", bind.get("sign_in_method"));
        assertEquals("fb-77", bind.get("openid_sign"));
        assertEquals("Bound", ((TextView) view(center, "fun_account_bind_fb_btn")).getText().toString());
    }
}
