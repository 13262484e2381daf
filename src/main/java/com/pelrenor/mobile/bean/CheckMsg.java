package com.pelrenor.mobile.bean;

/**
 * Unread message count of the float button.
 */
public class CheckMsg {
    /**
     * The count starts at 0 until setCount is called.
     */
    private int count;

    public void setCount(int count) {
        this.count = count;
    }
}
