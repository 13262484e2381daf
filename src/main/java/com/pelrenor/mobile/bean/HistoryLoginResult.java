package com.pelrenor.mobile.bean;

/**
 * Reply of do=getuuid.
 */
public class HistoryLoginResult {
    /**
     * ret and msg have no accessors, so only reflection can read or fill them.
     */
    private int ret;
    private String msg;
}
