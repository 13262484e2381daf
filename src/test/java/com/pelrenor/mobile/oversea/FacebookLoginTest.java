/*
 * Plays FacebookActivity's part in a Facebook login. outcome takes the LoginClient.Request from
 * the started intent. It wraps either an error result or a token result for the given user in the
 * extra that the login screen returns. The test hands back a cancel, then an error, then a
 * success. Nothing may reach the server or the game before the success. The success's getToken
 * extension must carry the Facebook id and token.
 */
package com.pelrenor.mobile.oversea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.pelrenor.mobile.services.LibraryTestBase;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** JOBS 6: Facebook login through the served login library, results handed back as FacebookActivity hands them. */
public class FacebookLoginTest extends LibraryTestBase {

    /** The result FacebookActivity's login screen sets for the request it was started with. */
    public static Intent outcome(Intent started, String userId) {
        // The request sits as a parcelable inside a bundle extra of the intent the library
        // started.
        LoginClient.Request request = started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // A null user id gives an error result. Otherwise the token is fbtoken- plus the id, with
        // email and public_profile permissions, so fb-42 yields fbtoken-fb-42.
        LoginClient.Result result = userId == null
                ? LoginClient.Result.createErrorResult(request, "Login failed", "the user could not be verified")
                : LoginClient.Result.createTokenResult(request, new AccessToken("fbtoken-" + userId, "1234567890123456", userId,
                        Arrays.asList("email", "public_profile"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null));
        Bundle extras = new Bundle();
        extras.putParcelable("com.facebook.LoginFragment:Result", result);
        return new Intent().putExtras(extras);
    }

    @Test
    public void loginCancelErrorThenSuccess() throws Exception {
        startApp();
        chooser("facebook_btn");
        assertEquals(0xface, handResult(Activity.RESULT_CANCELED, null));
        chooser("facebook_btn");
        // peek leaves the intent queued and only reads the request that FacebookActivity would
        // have received.
        Intent started = shadowOf(activity).peekNextStartedActivityForResult().intent;
        handResult(Activity.RESULT_OK, outcome(started, null));
        settle();
        // After the error result, no dialog is left open, no token request goes out, and the game
        // gets no login.
        assertNull(topDialog());
        assertEquals(0, server.requests("/getToken/index.php").size());
        assertEquals(0, sent("login").size());

        chooser("facebook_btn");
        started = shadowOf(activity).peekNextStartedActivityForResult().intent;
        handResult(Activity.RESULT_OK, outcome(started, "fb-42"));
        waitForSent("login", 1);
        JSONObject extension = new JSONObject(server.requests("/getToken/index.php").get(0).get("extension"));
        assertEquals("facebook", extension.getString("sign_in_method"));
        assertEquals("fb-42", extension.getString("openid2"));
        assertEquals("fbtoken-fb-42", extension.getString("access_token"));
    }
}
