/*
 * Tests what application start leaves behind before any game message: the channel key and SDK
 * domain read from configuration, the Adjust instance's activity handler (read by reflection), and
 * the device activation followed by the first-open flag.
 */
package com.dorratia;

import com.adjust.sdk.Adjust;
import com.pelrenor.mobile.base.FunSDK;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.utils.SPUtil;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ProcessStartTest extends LoginSteps {
    /** JOBS 1: both property files loaded, Adjust created, the device activated, then the first open recorded. */
    @Test
    public void applicationLoadsConfigSetsUpAdjustAndActivatesDevice() throws Exception {
        assertEquals("GOOGLESDK", BaseInfo.getInstance().getChannelKey());
        assertFalse(FunSDK.getInstance().getDomainMsdk().isEmpty());
        assertNotNull(ReflectionHelpers.getField(Adjust.getDefaultInstance(), "activityHandler"));
        // The long id is stored only once activation finishes. So the test waits for it before
        // reading the last /tongji.php request, whose long_id must match it.
        waitFor(() -> !SPUtil.getString("tong_ji_long_id").isEmpty());
        List<Map<String, String>> activations = server.requests("/tongji.php");
        Map<String, String> activation = activations.get(activations.size() - 1);
        assertEquals("1001", activation.get("gid"));
        assertEquals(activation.get("long_id"), SPUtil.getString("tong_ji_long_id"));
        assertTrue(SPUtil.getBoolean("first_open"));
    }
}
