/*
 * Drives the login chooser's Google button three times, handing back each Sign-In result as the
 * sign-in screen would: a cancel, a network error, then a signed-in account. The first two must
 * leave the token server and the game untouched. The third must post one login to
 * /getToken/index.php whose extension carries the account's id, id token and email.
 */
package com.pelrenor.mobile.oversea;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.pelrenor.mobile.services.LibraryTestBase;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** JOBS 6: Google login through the served Sign-In library, results handed in as SignInHubActivity hands them. */
public class GoogleLoginTest extends LibraryTestBase {

    @Test
    public void loginCancelErrorThenSuccess() throws Exception {
        startApp();
        // Counts the token requests made before any Google attempt, so later checks see only the
        // requests this test causes.
        int logins = server.requests("/getToken/index.php").size();
        // chooser first waits out the SDK's repeat-login window, so each of the three attempts in
        // a row reaches the SDK.
        chooser("google_btn");
        // handResult returns the request code the sign-in screen was started with, so a cancelled
        // sign-in must still come back under request code 8888.
        assertEquals(8888, handResult(Activity.RESULT_CANCELED, googleFailed(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        chooser("google_btn");
        handResult(Activity.RESULT_OK, googleFailed(CommonStatusCodes.NETWORK_ERROR));
        assertEquals("A network error occurred. Retrying should resolve the problem.", lastToast());
        // Gives late network replies time to arrive, so an unchanged request count below cannot
        // pass just because a request was still in flight.
        settle();
        assertEquals(logins, server.requests("/getToken/index.php").size());
        assertEquals(0, sent("login").size());

        chooser("google_btn");
        handResult(Activity.RESULT_OK, googleSignedIn("g-501"));
        waitForSent("login", 1);
        // Index logins is the first token request after the earlier count, which is the one from
        // this successful sign-in.
        JSONObject extension = new JSONObject(server.requests("/getToken/index.php").get(logins).get("extension"));
        assertEquals("google", extension.getString("sign_in_method"));
        assertEquals("g-501", extension.getString("openid2"));
        // googleSignedIn builds the id token as "idtoken-" plus the id.
        assertEquals("idtoken-g-501", extension.getString("access_token"));
        assertEquals("g-501@gmail.example", extension.getString("third_email"));
    }
}
