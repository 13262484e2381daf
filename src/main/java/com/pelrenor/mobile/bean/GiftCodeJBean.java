package com.pelrenor.mobile.bean;

/**
 * Reply of do=get_gamecode.
 */
public class GiftCodeJBean {
    /**
     * This has the same shape as GiftBean: ret and msg, reachable only by reflection.
     */
    private int ret;
    private String msg;
}
