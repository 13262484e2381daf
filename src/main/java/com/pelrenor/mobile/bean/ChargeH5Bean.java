package com.pelrenor.mobile.bean;

/**
 * Reply of the pay type request: h5_status 0 Google billing, 1 or 2 the web pay page at url.
 */
public class ChargeH5Bean {
    /**
     * This stays 0 unless set, and the class comment reads 0 as Google billing.
     */
    private int h5_status;
    private String url;

    public int getH5_status() {
        return h5_status;
    }

    public String getUrl() {
        return url;
    }
}
