/*
 * Drives the game's pay and chargeopen messages through the SDK against the stub server and reads
 * the answers the engine sends back. A payment goes to a platform order, then the channel order
 * endpoint, then Play billing, whose first answer here is resCode 0. The test then hands a
 * purchase straight to GooglePayV3's listener, which leads to server verification and resCode 1.
 * resCode reads the answer at a given index, so the order of pay answers within a test matters.
 */
package com.dorratia;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.pelrenor.mobile.oversea.pay.GooglePayV3;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PayTest extends LoginSteps {
    private static final String ORDER_PATH = "/pay/sdk/getOrderID.php";

    /**
     * Sends a complete pay message in which only the amount varies; an amount of 0 is used where
     * the platform order must be refused.
     */
    private void pay(int amount) {
        game("{\"key\":\"pay\",\"data\":{\"areaId\":\"s1\",\"areaName\":\"S1\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
                + "\"roleLevel\":10,\"vipGrade\":\"2\",\"productId\":\"gem_60\",\"productName\":\"60 gems\","
                + "\"productDescribe\":\"gems\",\"gameOrderNo\":\"g1\",\"amount\":" + amount + ",\"extension\":\"x\","
                + "\"timestamp\":1700000000,\"sign\":\"s\"}}");
    }

    /**
     * Waits until at least index + 1 pay answers have been sent, then reads resCode from the one
     * at index.
     */
    private int resCode(int index) throws Exception {
        waitForSent("pay", index + 1);
        return sent("pay").get(index).getInt("resCode");
    }

    private static BillingResult billing(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** JOBS 12: platform order -> channel order -> Play billing (unavailable here: resCode 0); Play's purchase -> server check -> resCode 1. */
    @Test
    public void gamePayGoesThroughPlatformAndChannelOrders() throws Exception {
        startLoggedIn();
        int orders = server.requests(ORDER_PATH).size();
        pay(6);
        assertEquals(0, resCode(0));
        List<Map<String, String>> channelOrders = server.requests(ORDER_PATH);
        assertEquals(orders + 1, channelOrders.size());
        // The channel order's extension is JSON holding the product id, the money as a decimal
        // string (6 becomes "6.0") and the platform order number in ext.
        JSONObject order = new JSONObject(channelOrders.get(orders).get("extension"));
        assertEquals("gem_60", order.getString("productid"));
        assertEquals("6.0", order.getString("money"));
        assertTrue(order.getString("ext").startsWith("PO1001-"));

        String reply = null;
        // The channel order id is taken from the SDK's own log: the last "http reply 22 : " line
        // under tag FUN_100, with that 16-character prefix cut off.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FUN_100")) {
            if (item.msg.startsWith("http reply 22 : ")) reply = item.msg.substring(16);
        }
        String orderId = new JSONObject(reply).getJSONObject("data").getString("orderID");
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"gem_60\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"pt1\",\"obfuscatedProfileId\":\"" + orderId + "\",\"obfuscatedAccountId\":\"1|6.0|60 gems\"}", "sig");
        GooglePayV3.getInstance().onPurchasesUpdated(billing(BillingClient.BillingResponseCode.OK), Collections.singletonList(purchase));
        assertEquals(1, resCode(1));
        assertTrue(server.isOrderPaid(orderId));
    }

    /** An order without vipGrade starts no payment; a refused platform order and a cancelled purchase each give resCode 0. */
    @Test
    public void refusedOrderAndCancelGiveResCodeZero() throws Exception {
        startApp();
        int orders = server.requests(ORDER_PATH).size();
        // No vipGrade: this message must start no payment and send no answer, so resCode(0) below
        // belongs to pay(0).
        game("{\"key\":\"pay\",\"data\":{\"areaId\":\"s1\",\"areaName\":\"S1\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
                + "\"roleLevel\":10,\"amount\":6,\"timestamp\":1700000000,\"sign\":\"s\"}}");
        pay(0);
        assertEquals(0, resCode(0));
        assertEquals(orders, server.requests(ORDER_PATH).size());
        // A cancel with a null purchase list must still answer the game, with resCode 0.
        GooglePayV3.getInstance().onPurchasesUpdated(billing(BillingClient.BillingResponseCode.USER_CANCELED), null);
        assertEquals(0, resCode(1));
    }

    /** JOBS 13: chargeopen answers the platform's pay switch. */
    @Test
    public void chargeOpenFollowsPlatformSwitch() throws Exception {
        startApp();
        game("{\"key\":\"chargeopen\"}");
        waitForSent("chargeopen", 1);
        // The stub platform's pay switch is flipped directly and turned back on in finally, so
        // payment is open again for what follows.
        server.platform().gamePay = false;
        try {
            game("{\"key\":\"chargeopen\"}");
            waitForSent("chargeopen", 2);
        } finally {
            server.platform().gamePay = true;
        }
        assertEquals(1, sent("chargeopen").get(0).getInt("isGamePay"));
        assertEquals(0, sent("chargeopen").get(1).getInt("isGamePay"));
    }
}
