package com.pelrenor.mobile.bean;

/**
 * A personal center entry: its key and link.
 */
public class UserCenterBean {
    private String key;
    private String link;

    /**
     * key and link are fixed at construction and may be null.
     */
    public UserCenterBean(String key, String link) {
        this.key = key;
        this.link = link;
    }

    public String getKey() {
        return key;
    }

    public String getLink() {
        return link;
    }
}
