/*
 * Calls AppUtils' page openers and reads back the intents they start, then drives the notification
 * permission request. When notifications are enabled, no dialog is shown. When they are disabled,
 * an alert asks the user, and its OK button opens a settings page for result. The test then sets
 * whether notifications are enabled, as the user's choice on that page, before handing back the
 * result.
 */
package com.pelrenor.mobile.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.pelrenor.mobile.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JOBS 26: AppUtils' page openers and the notification permission request (SDKAlertDialog, Permissions). */
public class PagesAndPermissionTest extends LibraryTestBase {

    /**
     * Returns the next intent started through the application, or null; each call consumes one
     * entry.
     */
    private Intent nextPage() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void facebookPageOpensInBrowserOrFacebookApp() throws Exception {
        startApp();
        AppUtils.openFacebookHomePage("dragonfans");
        assertEquals("https://www.facebook.com/dragonfans", nextPage().getDataString());
        // This link, outside facebook.com and opened before any Facebook app is installed, starts
        // nothing.
        AppUtils.openFacebookGroupPage("https://game.example/community");
        assertNull(nextPage());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        AppUtils.openFacebookGroupPage("https://www.facebook.com/groups/dragonfans");
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/groups/dragonfans", nextPage().getDataString());
    }

    @Test
    public void twitterAndDiscordPagesOpenFromTheApplication() throws Exception {
        startApp();
        AppUtils.openTwitterPage("https://x.com/dragonfans");
        assertEquals("https://x.com/dragonfans", nextPage().getDataString());
        AppUtils.openDiscordPage("https://discord.gg/dragonfans");
        // By default the Discord link is aimed at the com.discord package.
        assertEquals("com.discord", nextPage().getPackage());

        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://discord.gg/dragonfans"));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "org.browser";
        handler.activityInfo.name = "org.browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browser, handler);
        // checkActivities(true) makes starting an intent that nothing resolves throw
        // ActivityNotFoundException. The com.discord intent then cannot start, and the page opens
        // as a plain VIEW intent with no package, which the registered browser resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppUtils.openDiscordPage("https://discord.gg/dragonfans");
        Intent opened = nextPage();
        assertEquals("https://discord.gg/dragonfans", opened.getDataString());
        assertNull(opened.getPackage());
    }

    @Test
    public void notificationPermissionAskedThroughSettingsPage() throws Exception {
        startApp();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Integer> results = new ArrayList<>();
        // Notifications start out enabled, so this request shows no dialog.
        AppUtils.requestNotificationPermission((code, msg) -> results.add(code));
        assertNull(ShadowDialog.getLatestDialog());

        // Each pass disables notifications, accepts the alert, then sets notifications to the
        // user's choice before the settings page returns.
        for (boolean userAllows : new boolean[]{true, false}) {
            shadowOf(notifications).setNotificationsEnabled(false);
            AppUtils.requestNotificationPermission((code, msg) -> results.add(code));
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Allow notifications so you do not miss game news and rewards?", ((TextView) view(ask, "tv_alert_content")).getText().toString());
            view(ask, "btn_alert_ok").performClick();
            idle();
            assertTrue(!ask.isShowing());
            shadowOf(notifications).setNotificationsEnabled(userAllows);
            // The settings page must have been started with request code 1025.
            assertEquals(1025, handResult(Activity.RESULT_OK, null));
        }
        // Across the three requests, the callbacks together report only 111 and then 112.
        assertEquals(Arrays.asList(111, 112), results);
    }
}
