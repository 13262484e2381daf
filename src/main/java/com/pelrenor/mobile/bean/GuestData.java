package com.pelrenor.mobile.bean;

/**
 * The guest of a GuestResult.
 */
public class GuestData {
    /**
     * This stays null until filled, and with no setter only reflection fills it.
     */
    private String openid;

    public String getOpenid() {
        return openid;
    }
}
