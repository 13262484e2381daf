/*
 * Builds a RemoteMessage from a Bundle and hands it to a freshly created FcmService. The test
 * checks both the notification the service posts and the FcmMessageTipDialog it shows over the
 * game. It then hands the service a new token and checks that the next Google login sends it in
 * the token request's extension.
 */
package com.pelrenor.mobile.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.pelrenor.mobile.dialog.FcmMessageTipDialog;
import com.pelrenor.mobile.oversea.push.FcmService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JOBS 23: FCM hands the service a push (notification and in-app tip) and a new token (sent with the next login). */
public class FcmServiceTest extends LibraryTestBase {

    /**
     * The gcm.n.* keys are how RemoteMessage stores a notification payload, so the service sees
     * the title "Double gems" and the body "Today only".
     */
    private static RemoteMessage push() {
        Bundle bundle = new Bundle();
        bundle.putString("from", "1087");
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Double gems");
        bundle.putString("gcm.n.body", "Today only");
        return new RemoteMessage(bundle);
    }

    @Test
    public void pushShowsNotificationAndTipAndNewTokenIsKept() throws Exception {
        startApp();
        // buildService(...).create() runs onCreate and returns the instance directly, so its
        // callbacks can be called without binding.
        FcmService service = Robolectric.buildService(FcmService.class).create().get();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        service.onMessageReceived(push());
        idle();
        // The notification must be posted under id 0.
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("Double gems", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Today only", shown.extras.getString(Notification.EXTRA_TEXT));
        // The tap intent must be created with the immutable flag.
        assertTrue(shadowOf(shown.contentIntent).isImmutable());
        FcmMessageTipDialog tip = waitForDialog(FcmMessageTipDialog.class);
        String text = ((TextView) view(tip, "tv")).getText().toString();
        // The test checks only the prefix, so text that follows the message does not matter.
        assertTrue(text, text.startsWith("title : Double gems\n message : Today only"));
        view(tip, "fun_btn_copy").performClick();
        assertTrue(!tip.isShowing());

        // No login has happened yet in this test, so the first token request below is the Google
        // login's, which must carry the token kept here.
        service.onNewToken("fcm-token-51");
        loginWithGoogle("g-fcm");
        JSONObject extension = new JSONObject(server.requests("/getToken/index.php").get(0).get("extension"));
        assertEquals("fcm-token-51", extension.getString("device_token"));
    }
}
