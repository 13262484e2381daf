/*
 * Shows ScoreDialog over the activity, picks a star and confirms. With the first star nothing
 * opens and GOOGLE_SCORE_STARS stays 0. With the second star the Play Store page for rotd.gp opens
 * and 4 is kept. After the activity pauses and resumes, FeedBackDialog appears, and its send
 * button posts commentAward with score 4 and clears the kept stars.
 */
package com.pelrenor.mobile.services;

import android.content.Intent;

import com.pelrenor.mobile.dialog.FeedBackDialog;
import com.pelrenor.mobile.dialog.ScoreDialog;
import com.pelrenor.mobile.utils.SPUtil;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** JOBS 24: rating stars, the store page for 3 or more, then the feedback dialog on the next resume sends the score. */
public class ScoreDialogTest extends LibraryTestBase {

    /**
     * Consumes started intents until the first ACTION_VIEW one and returns it, or null when none
     * is left, so intents of other kinds are skipped.
     */
    private Intent storePage() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) return i;
        }
        return null;
    }

    /**
     * Each call shows a new dialog, clicks the star view with this id name, then the confirm
     * button.
     */
    private void rate(String star) {
        ScoreDialog score = new ScoreDialog(activity);
        score.show();
        view(score, star).performClick();
        view(score, "fun_good").performClick();
        // Confirming closes the dialog whatever star was picked.
        assertFalse(score.isShowing());
    }

    @Test
    public void highScoreOpensStoreAndIsSentOnNextResume() throws Exception {
        startApp();
        loginWithGoogle("g-score");
        rate("iv_score_count2");
        assertNull(storePage());
        assertEquals(0, SPUtil.getInt("GOOGLE_SCORE_STARS"));

        rate("iv_score_count4");
        Intent store = storePage();
        assertEquals("market://details?id=rotd.gp", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(4, SPUtil.getInt("GOOGLE_SCORE_STARS"));

        // Pausing and resuming the activity with stars kept makes the feedback dialog appear.
        controller.pause().resume();
        FeedBackDialog feedback = waitForDialog(FeedBackDialog.class);
        view(feedback, "send").performClick();
        waitFor(() -> server.requests("/sdk_passport.php").stream().anyMatch(p -> "commentAward".equals(p.get("do"))));
        List<Map<String, String>> requests = server.requests("/sdk_passport.php");
        assertEquals("4", requests.stream().filter(p -> "commentAward".equals(p.get("do"))).findFirst().get().get("score"));
        // Once the score has been sent, the kept stars are cleared back to 0.
        assertEquals(0, SPUtil.getInt("GOOGLE_SCORE_STARS"));
    }
}
