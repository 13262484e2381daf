/*
 * Read-only reply holding ret, msg and the guest data. There are no setters, so its values come
 * only from the parsed reply.
 */
package com.pelrenor.mobile.bean;

/**
 * Reply of do=verifyGuestToken.
 */
public class GuestResult {
    private int ret;
    private String msg;
    private GuestData data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public GuestData getData() {
        return data;
    }
}
