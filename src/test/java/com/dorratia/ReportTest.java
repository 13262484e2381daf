/*
 * Tests how the SDK handles the game's gamereport and eventreport messages, using one fixed role.
 * A report sent before login fails and goes to the platform log. After a login, types 1 to 7 are
 * sent. Uploads and events are compared only from the request counts taken beforehand, so earlier
 * requests are not counted.
 */
package com.dorratia;

import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.utils.SPUtil;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReportTest extends LoginSteps {
    /**
     * The area name arrives URL-encoded; the stored server name must come back decoded as "North
     * Sea".
     */
    private static final String ROLE = "{\"areaId\":\"s1\",\"areaName\":\"North%20Sea\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
            + "\"roleLevel\":12,\"vipGrade\":3,\"moneyNum\":50,\"rolePower\":900}";

    private void report(String key, Object type) {
        game("{\"key\":\"" + key + "\",\"data\":{\"type\":" + type + ",\"paramData\":" + ROLE + "}}");
    }

    /** JOBS 14: types 1-5 upload the role, 3-5 keep it, 4 and 5 send events 52 and 53; 6 and 7 send nothing; a failed type 3 goes to the platform's log. */
    @Test
    public void gameReportsByType() throws Exception {
        startApp();
        report("gamereport", 3);
        waitFor(() -> server.platform().logs.size() == 1);
        assertTrue(server.platform().logs.get(0).startsWith("10007:"));

        savedEmailUser();
        gameLogin();
        waitForSent("login", 1);
        int uploads = server.requests("/getUserInfo.php").size();
        int events = server.requests("/event.php").size();
        for (int type = 1; type <= 7; type++) {
            report("gamereport", type);
        }
        waitFor(() -> server.requests("/getUserInfo.php").size() == uploads + 5);
        settle();
        List<Map<String, String>> sentUploads = server.requests("/getUserInfo.php");
        TreeSet<String> types = new TreeSet<>();
        for (Map<String, String> upload : sentUploads.subList(uploads, sentUploads.size())) {
            types.add(upload.get("dataType"));
        }
        assertEquals("[1, 2, 3, 4, 5]", types.toString());
        TreeSet<String> roleEvents = new TreeSet<>();
        // The expected pairs hold the role level 12 and vip grade 3 taken from ROLE.
        for (Map<String, String> event : server.requests("/event.php").subList(events, server.requests("/event.php").size())) {
            roleEvents.add(event.get("sdk_action_id") + "=" + event.get("sdk_action_value"));
        }
        assertEquals("[52=12, 53=3]", roleEvents.toString());
        assertEquals("r1", SPUtil.getString(Constants.Key.ROLEID));
        assertEquals("North Sea", SPUtil.getString(Constants.Key.SERVERNAME));
        // Still one log entry: only the failed report sent before login reached the platform log.
        assertEquals(1, server.platform().logs.size());

        report("eventreport", "\"tutorial_done\"");
        boolean reached = false;
        // The event report is checked only through the SDK's log, not through a server request.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[DorratiaOpenSDK]")) {
            reached |= item.msg.contains("eventType=tutorial_done");
        }
        assertTrue(reached);
    }
}
