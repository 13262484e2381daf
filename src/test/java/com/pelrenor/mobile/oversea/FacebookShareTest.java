/*
 * Drives FacebookSocial's share calls, with the real FacebookActivity answering where the library
 * starts it, and records each callback as code:msg. A link share answered with a post id gives 113
 * with an empty message, and a cancelled one gives 114 share cancel. The video and media shares
 * each report a code starting with 115. A photo share must also hand the image to the Facebook app
 * through an ACTION_SEND intent with a file provider URI, and report 115 once.
 */
package com.pelrenor.mobile.oversea;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.facebook.FacebookActivity;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.pelrenor.mobile.callback.ApiCallBack;
import com.pelrenor.mobile.oversea.social.FacebookSocial;
import com.pelrenor.mobile.services.LibraryTestBase;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JOBS 26: Facebook share through the served share library, FacebookActivity's results handed back to the game's activity. */
public class FacebookShareTest extends LibraryTestBase {
    /**
     * callBack fills this list in the order the answers arrive, so the index checks follow the
     * order of the shares.
     */
    private final List<String> results = new ArrayList<>();
    private final ApiCallBack<String> callBack = (code, msg) -> results.add(code + ":" + msg);

    /** Runs the started FacebookActivity as the library does and hands its result back. */
    private void facebookActivityAnswers() {
        // get, unlike peek, removes the intent from the queue, so each answer uses up one started
        // activity.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // setup runs FacebookActivity's own lifecycle. The result code and intent passed back are
        // whatever it set for the request.
        Activity dialog = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        idle();
    }

    @Test
    public void shareLinkVideoAndMedia() throws Exception {
        startApp();
        FacebookSocial social = FacebookSocial.getInstance();
        social.shareLink("https://game.example/event", "Join me", callBack);
        Intent feed = shadowOf(activity).peekNextStartedActivityForResult().intent;
        Bundle posted = new Bundle();
        posted.putString("post_id", "post-1");
        // Answering the feed with the post id post-1 counts as success and is recorded as 113 with
        // an empty message.
        assertEquals(1, handResult(Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(feed, posted, null)));
        social.shareLink("https://game.example/event", null, callBack);
        feed = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // A cancel exception in the protocol result is recorded as 114 with the message share
        // cancel.
        handResult(Activity.RESULT_CANCELED, NativeProtocol.createProtocolResultIntent(feed, null, new FacebookOperationCanceledException()));
        assertEquals(Arrays.asList("113:", "114:share cancel"), results);

        social.shareVideo("/sdcard/clip.mp4", callBack);
        facebookActivityAnswers();
        social.shareMedium(Arrays.asList("/sdcard/a.png", "/sdcard/b.png"), callBack);
        facebookActivityAnswers();
        assertEquals(4, results.size());
        assertTrue(results.get(2), results.get(2).startsWith("115:"));
        assertTrue(results.get(3), results.get(3).startsWith("115:"));
    }

    @Test
    public void photoErrorHandsTheImageToTheFacebookAppAndIsReported() throws Exception {
        startApp();
        // Registers a Facebook app that accepts image sends, so the photo has a target to be
        // handed to.
        ResolveInfo facebookApp = new ResolveInfo();
        facebookApp.activityInfo = new ActivityInfo();
        facebookApp.activityInfo.packageName = "com.facebook.katana";
        facebookApp.activityInfo.name = "com.facebook.composer.shareintent.ImplicitShareIntentHandler";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/*").setPackage("com.facebook.katana"), facebookApp);
        File shot = new File(activity.getCacheDir(), "shot.png");
        // Writes a short file that starts with the PNG signature bytes, so the share has an
        // existing file at that path.
        Files.write(shot.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});

        FacebookSocial.getInstance().sharePhoto(shot.getPath(), callBack);
        facebookActivityAnswers();
        Intent handed = null;
        // Drains every started activity in the queue and keeps the last one whose action is
        // ACTION_SEND.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_SEND.equals(i.getAction())) handed = i;
        }
        assertEquals("com.facebook.katana", handed.getPackage());
        // The image goes out as a content URI from the app's file provider under cache, not as a
        // raw file path.
        assertEquals("content://rotd.gp.fileprovider/cache/shot.png", handed.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("115:"));
    }
}
