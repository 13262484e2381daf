/*
 * Receives Firebase Cloud Messaging callbacks and shows each incoming message that has a
 * notification block as a system notification; tapping it opens the app's launch activity. The
 * same notification object is also forwarded to in-app listeners under FunCode.FCM_MESSAGE.
 * Refreshed registration tokens are logged and stored under the key "FCM_TOKEN" through SPUtil.
 * Building the notification is wrapped in a catch, so a failure is logged instead of thrown back
 * to the messaging service.
 */
package com.pelrenor.mobile.oversea.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pelrenor.mobile.base.FunCode;
import com.pelrenor.mobile.utils.AppUtils;
import com.pelrenor.mobile.utils.LogUtil;
import com.pelrenor.mobile.utils.SPUtil;
import com.pelrenor.mobile.utils.UiMessageUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorratia.ninefuncdk.R;

public class FcmService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        LogUtil.d("onMessageReceived From: " + remoteMessage.getFrom());

        // The data payload is only logged; any message with a notification block is shown.
        if (remoteMessage.getData().size() > 0) {
            LogUtil.d("Message data payload: " + remoteMessage.getData());
        }
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            String body = notification.getBody();
            String title = notification.getTitle();
            LogUtil.d("onMessageReceived Body: " + body + "--title:" + title);
            sendNotification(body, title);
            // The forward runs after the system notification is posted, and in-app receivers get
            // the raw RemoteMessage.Notification rather than the title and body strings.
            UiMessageUtils.getInstance().send(FunCode.FCM_MESSAGE, notification);
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        LogUtil.d("FirebaseToken:" + token);
        SPUtil.share("FCM_TOKEN", token);
    }

    private void sendNotification(String body, String title) {
        try {
            // The package name is both the channel id and the channel name, so every push from
            // this service shares one channel.
            String channelId = getPackageName();
            // If the package has no launch intent, addFlags throws, and the catch below logs it,
            // so no notification is shown.
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent once.
            // FLAG_IMMUTABLE satisfies the explicit mutability flag that newer Android versions
            // require.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            // Reads an icon resource id from manifest metadata under "notification_icon". A result
            // of 0 means none was set, so the bundled drawable is used.
            int icon = AppUtils.getIntFromMateData("notification_icon");
            if (icon == 0) {
                icon = R.drawable.fun_account_center_email;
            }

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(icon)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Channels exist only from Android 8.0 (API 26). Creating a channel with an existing
            // id does not reset the user's settings, so calling this on every message is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(mChannel);
            }

            // The fixed id 0 makes each new push replace the previous notification instead of
            // stacking a new one.
            notificationManager.notify(0, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("sendNotification error " + e.getMessage());
        }

    }
}
