package com.pelrenor.mobile.bean;

/**
 * A failed request for the analytics observers: its request code, HTTP status and message.
 */
public class HttpErrorBean {
    private int urlCode;
    private int status;
    private String msg;

    /**
     * There are no setters, so every observer of one error sees the same code, status and message.
     */
    public HttpErrorBean(int urlCode, int status, String msg) {
        this.urlCode = urlCode;
        this.status = status;
        this.msg = msg;
    }

    public int getUrlCode() {
        return urlCode;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
