/*
 * Registration reply: status ints, message, user name and id, sign, times, area and registering
 * game id. Only ret and msg can be set after parsing, so local code can mark the result as failed
 * or replace its message, but not the account data.
 */
package com.pelrenor.mobile.bean;

/**
 * Reply of the email registration (do=reg).
 */
public class RegisterModel {
    private int ret;
    /**
     * Kept apart from ret. The two are separate ints, and nothing here derives one from the other.
     */
    private int error;
    private String msg;
    private String uname;
    private String uid;
    private String game_sign;
    private String regTime;
    private String loginTime;
    private int is_callback;
    private String area;
    private int regGameId;

    public int getRet() {
        return ret;
    }

    /**
     * Lets the caller overwrite the server's ret, for example to turn a reply into a local failure
     * before it is handled.
     */
    public void setRet(int ret) {
        this.ret = ret;
    }

    public int getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUname() {
        return uname;
    }

    public String getUid() {
        return uid;
    }

    public String getGame_sign() {
        return game_sign;
    }

    public String getRegTime() {
        return regTime;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public int getIs_callback() {
        return is_callback;
    }

    public String getArea() {
        return area;
    }

    public int getRegGameId() {
        return regGameId;
    }
}
