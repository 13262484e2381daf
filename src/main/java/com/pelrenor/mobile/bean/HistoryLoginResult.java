package com.pelrenor.mobile.bean;

/**
 * Reply of do=getuuid.
 */
public class HistoryLoginResult {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
