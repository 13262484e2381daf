/*
 * Covers FunSDK's heartbeat and backup domains, and the report of the stored Adjust id. In the
 * first test, the main and first backup domains are unreachable before start: each failed ping
 * posts a /network heartbeat with status 0, moves the backup index up by one and switches the
 * domain. The second test sends a stored Adjust id only after login and stops once it is accepted.
 * The third moves the backup plan on and, after the backup time, returns attach to the main
 * domain.
 */
package com.pelrenor.mobile.task;

import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.base.FunSDK;
import com.pelrenor.mobile.services.LibraryTestBase;
import com.pelrenor.mobile.utils.SPUtil;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** JOBS 21: heartbeat with ping every 30 s, backup domains, the adjust id report. */
public class PingTaskTest extends LibraryTestBase {

    @Test
    public void heartbeatEvery30sMovesToNextBackupWhenPingFails() throws Exception {
        FunSDK sdk = FunSDK.getInstance();
        // Names under .invalid never resolve, so every ping to these hosts fails.
        sdk.domainInfo.put("DOMAIN", "http://main.invalid");
        sdk.domainInfo.put("DOMAIN_BACKUP1", "http://backup1.invalid");
        // The count is taken before start, so the indexes below refer to this test's heartbeats.
        int before = server.requests("/network").size();
        startApp();
        waitFor(() -> server.requests("/network").size() > before);
        long first = System.currentTimeMillis();
        Map<String, String> heartbeat = server.requests("/network").get(before);
        assertEquals("main.invalid", heartbeat.get("server_id"));
        assertEquals("0", heartbeat.get("network_status"));
        // One failed ping moves the index from 0 to 1 and the domain to DOMAIN_BACKUP1.
        assertEquals(1, sdk.getBackup());
        assertEquals("http://backup1.invalid", sdk.getDomain());

        while (server.requests("/network").size() < before + 2 && System.currentTimeMillis() - first < 300000) Thread.sleep(200);
        // The first time is taken when the heartbeat was seen, not when it was sent, so the bound
        // of 28 s leaves slack below the 30 s period. waitFor's 10 s limit is too short here,
        // hence the loop above with its own 300 s limit.
        long period = System.currentTimeMillis() - first;
        assertTrue("period " + period, period > 28000);
        assertEquals("backup1.invalid", server.requests("/network").get(before + 1).get("server_id"));
        // The ping against backup1 fails too, so the index moves on to 2.
        assertEquals(2, sdk.getBackup());
    }

    @Test
    public void storedAdjustIdIsSentOnceLoggedInUntilAccepted() throws Exception {
        SPUtil.share(Constants.Key.FUN_ADJUST_ID, "adid-4f2e");
        startApp();
        // With no login yet, the stored id is not sent even after pending replies arrive.
        settle();
        assertEquals(0, server.requests("/set_adjust_id.php").size());
        loginAsGuest();
        // The SET_ADJUST_ID flag marks that the server accepted the id.
        waitFor(() -> SPUtil.getBoolean("SET_ADJUST_ID"));
        List<Map<String, String>> sent = server.requests("/set_adjust_id.php");
        assertEquals("adid-4f2e", sent.get(sent.size() - 1).get("adjust_id"));
        // Waits 5.5 s for any repeat; an unchanged count shows that sending stops once the id is
        // accepted.
        Thread.sleep(5500);
        assertEquals(sent.size(), server.requests("/set_adjust_id.php").size());
    }

    @Test
    public void backupReturnsToMainAfterBackupTime() throws Exception {
        FunSDK sdk = FunSDK.getInstance();
        sdk.setBackup(2);
        // Moving the plan on from index 2 goes back to 0, not to 3.
        sdk.setBackupPlan();
        assertEquals(0, sdk.getBackup());
        sdk.setBackup(1);
        // The last backup time is recent, so attach keeps backup 1.
        sdk.onAppAttachBaseContext(sdk.getApplication());
        assertEquals(1, sdk.getBackup());
        // Moves the last backup time one second past the backup time, so the next attach returns
        // to the main domain.
        sdk.setBackupLastTime(System.currentTimeMillis() - sdk.getBackupTime() - 1000);
        sdk.onAppAttachBaseContext(sdk.getApplication());
        assertEquals(0, sdk.getBackup());
        // The port is stripped, so only the main domain's scheme and host are compared.
        assertEquals("http://127.0.0.1", sdk.getDomain().replaceAll(":\\d+$", ""));
    }
}
