package com.pelrenor.mobile.bean;

/**
 * Common reply: ret 1 for success, msg for the user.
 */
public class CommenHttpResult {
    /**
     * ret stays 0 unless the reply sets it, and 0 is not success.
     */
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "CommenHttpResult{ret=" + ret + ", msg=" + msg + "}";
    }
}
