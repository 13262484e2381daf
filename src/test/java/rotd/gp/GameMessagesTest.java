package rotd.gp;

import android.content.ComponentCallbacks2;
import android.content.Intent;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JOBS 16, 17 (without login), 18 and the bad-message paths. */
public class GameMessagesTest extends AppTestBase {
    @Test
    public void measureWidthRepliesUnderIndexedKey() throws Exception {
        startApp();
        game("{\"key\":\"measure_width\",\"data\":{\"text\":[\"a\",\"abcdef\"],\"measureIdx\":3,\"fontSize\":20,\"bold\":true}}");
        JSONArray widths = new JSONArray(sent("measure_width3").get(0).getString("resultArr"));
        assertEquals(2, widths.length());
        assertTrue(widths.getDouble(1) > widths.getDouble(0));
    }

    @Test
    public void linksOpenBrowserAndUnsupportedFeaturesStaySilent() throws Exception {
        startApp();
        ShadowActivity shadow = shadowOf(activity);
        game("{\"key\":\"open_links\",\"data\":{\"url\":\"https://community.example/x\"}}");
        Intent link = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://community.example/x", link.getDataString());
        game("{\"key\":\"fb\"}");
        assertEquals("https://fanpage.example/", shadow.getNextStartedActivity().getDataString());
        game("{\"key\":\"isSupportSurveyView\"}");
        assertFalse(sent("isSupportSurveyView").get(0).getBoolean("data"));
        for (String key : new String[]{"survey_view", "openFbShare", "openDianzan", "openGooglePlayInappReview"}) {
            game("{\"key\":\"" + key + "\"}");
        }
        settle();
        assertEquals(1, engine.sent.size());
        assertNull(shadow.getNextStartedActivity());
        assertNull(topDialog());
    }

    @Test
    public void malformedMessageIsLoggedAndUnknownKeyIgnored() throws Exception {
        startApp();
        game("{\"key\":");
        game("{\"key\":\"no_such_key\",\"data\":{}}");
        settle();
        assertEquals(1, ShadowLog.getLogsForTag("[GameToNative]").size());
        assertTrue(engine.sent.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(topDialog());
    }

    @Test
    public void runningLowMemoryIsReportedOnce() throws Exception {
        startApp();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertTrue(sent("memoryToGame").isEmpty());
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertEquals(1, sent("memoryToGame").size());
        assertEquals(5, sent("memoryToGame").get(0).getInt("onLowMemory"));
    }
}
