package com.pelrenor.mobile.bean;

/**
 * Reply of do=getprivkey: the RSA private key (pri_k2) and the guest login data.
 */
public class PrivateKeyResult {
    /**
     * pri_k2 is the text that BaseInfo.setPrivateKey reads. If it is null or unreadable, no key is
     * kept.
     */
    private String pri_k2;
    private String guest_jwt_token;
    private String guest_device_id;

    public String getPri_k2() {
        return pri_k2;
    }

    public String getGuest_jwt_token() {
        return guest_jwt_token;
    }

    public String getGuest_device_id() {
        return guest_device_id;
    }
}
