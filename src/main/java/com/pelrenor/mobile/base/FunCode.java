/*
 * Result codes, each BASE plus an offset; with BASE 0 they run from 1 to 21 without gaps, so
 * CHECKMSG = 0 + 19 = 19. WebPayActivity passes CHECKMSG with a page count and APPLE_LOGIN with a
 * parsed AppleLoginBean to UiMessageUtils.send, so receivers switch on these numbers. Changing
 * BASE shifts every code at once.
 */
package com.pelrenor.mobile.base;

public final class FunCode {
    public static final int BASE = 0;
    public static final int INIT_SUCCESS = BASE + 1;
    public static final int INIT_FAIL = BASE + 2;
    public static final int LOGIN_SUCCESS = BASE + 3;
    public static final int LOGIN_FAIL = BASE + 4;
    public static final int PAY_SUCCESS = BASE + 5;
    public static final int PAY_FAILED = BASE + 6;
    public static final int PAY_CANCEL = BASE + 7;
    public static final int EXIT_SUCCESS = BASE + 8;
    public static final int EXIT_FAIL = BASE + 9;
    public static final int LOGOUT_FAIL = BASE + 10;
    public static final int LOGOUT_SUCCESS = BASE + 11;
    public static final int DELETE_FAIL = BASE + 12;
    public static final int DELETE_SUCCESS = BASE + 13;
    public static final int DELETE_CANCEL = BASE + 14;
    public static final int FCM_MESSAGE = BASE + 15;
    public static final int STATE_GAME_OFFICIAL = BASE + 16;
    public static final int STATE_GAME_REVIEW = BASE + 17;
    public static final int STATE_GAME_FAIL = BASE + 18;
    public static final int CHECKMSG = BASE + 19;
    public static final int APPLE_LOGIN = BASE + 20;
    public static final int APPLE_LOGIN_FAIL = BASE + 21;
}
