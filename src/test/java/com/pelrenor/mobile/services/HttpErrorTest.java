package com.pelrenor.mobile.services;

import com.pelrenor.mobile.base.FunSDK;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import rotd.gp.MainActivity;
import start.Phone;

import static org.junit.Assert.assertEquals;

/** JOBS 22: a known request failing moves the backup plan on, toasts its code and tells the analytics observers. One test: Adjust keeps the app of its first start for the whole process. */
public class HttpErrorTest extends LibraryTestBase {

    @Test
    public void failedStateRequestAtInitIsReported() throws Exception {
        // Set before the app starts, so the state request at init fails. It is reset in finally so
        // later requests get the normal reply.
        server.set("kf.hidewindow", "broken");
        try {
            Phone.startProviders();
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The toast runs together status 500, request code 1010, the reason and the generic
            // failure text.
            waitFor(() -> "500(1010):Internal Server ErrorThe request failed. Please try again later.".equals(lastToast()));
        } finally {
            server.set("kf.hidewindow", "0");
        }
        waitFor(() -> !server.requests("/network").isEmpty());
        List<Map<String, String>> heartbeats = server.requests("/network");
        // A heartbeat whose ping failed moves the backup on once more, so the expected count
        // allows for it.
        int failedPings = "0".equals(heartbeats.get(heartbeats.size() - 1).get("network_status")) ? 1 : 0;
        assertEquals(1 + failedPings, FunSDK.getInstance().getBackup());
        JSONObject event = adjustEvent("requests_error");
        assertEquals("1010", event.getString("urlCode"));
        assertEquals("500", event.getString("status"));
    }
}
