package com.pelrenor.mobile.bean;

/**
 * Reply of do=gamecode.
 */
public class GiftBean {
    /**
     * Only ret and msg are held, with no accessors, so only reflection reads them.
     */
    private int ret;
    private String msg;
}
