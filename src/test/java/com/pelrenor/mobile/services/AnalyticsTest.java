/*
 * Starts the app, logs in as a guest and tracks a custom event. Each Adjust event is read back
 * from the package queue Adjust writes to the app's files. Crashlytics state is read from its
 * open-session files. The test checks the first-open fields, the user name on the register and
 * login events, and the version and user id Crashlytics keeps. It also checks that a custom event
 * reaches Adjust with the user name added and is posted to /event.php.
 */
package com.pelrenor.mobile.services;

import com.pelrenor.mobile.base.FunConnectSDK;
import com.pelrenor.mobile.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** JOBS 25: what the Adjust and Firebase observers do for each event, and Crashlytics' version and user id. One test: Adjust keeps the app of its first start for the whole process. */
public class AnalyticsTest extends LibraryTestBase {

    @Test
    public void observersReportStartLoginRegisterAndCustomEvents() throws Exception {
        startApp();
        JSONObject firstOpen = adjustEvent("act001");
        assertEquals("GLOBAL", firstOpen.getString("area"));
        // The first-open event must carry the same open time and long id the SDK keeps in SPUtil.
        assertEquals(SPUtil.getString("tong_ji_open_time"), firstOpen.getString("server_open_time"));
        assertEquals(SPUtil.getString("tong_ji_long_id"), adjustEvent("opn001").getString("long_id"));
        assertTrue(SPUtil.getBoolean("first_open"));
        crashlyticsKeeps("keys", "\"version\":\"3.5.1\"");

        loginAsGuest();
        JSONObject register = adjustEvent("reg001");
        // The guest login reply names guest10001 with uid 10001, and the register event carries
        // both.
        assertEquals("guest10001", register.getString("user_name"));
        assertEquals("10001", register.getString("uid"));
        assertEquals("guest10001", adjustEvent("lgn001").getString("user_name"));
        crashlyticsKeeps("user-data", "\"userId\":\"guest10001\"");

        Map<String, String> params = new HashMap<>();
        params.put("stage", "7");
        // The caller passes only stage, so the user_name on the event below is added by the SDK.
        FunConnectSDK.getInstance().trackEvent("stage_clear", params);
        JSONObject custom = adjustEvent("stage_clear");
        assertEquals("7", custom.getString("stage"));
        assertEquals("guest10001", custom.getString("user_name"));
        // Posting to /event.php is asynchronous, so the test waits for the first request before
        // reading its action id.
        waitFor(() -> !server.requests("/event.php").isEmpty());
        assertEquals("54", server.requests("/event.php").get(0).get("sdk_action_id"));
    }
}
