package com.dorratia.cdk;

/**
 * Results the SDK layer hands to the game shell.
 */
public interface DorratiaCallback {

    /** code 0: init succeeded; any other code: init failed. */
    void onInitResult(int code, String desc);

    /** code -997: login succeeded with loginParams; other codes: failed (loginParams null). */
    void onLoginResult(int code, LoginParams loginParams);

    void onSwitchAccount(LoginParams loginParams);

    void onLogout();

    /** code -996: paid; -995 failed; -994 cancelled. */
    void onPayResult(int code, String payDesc);

    void onExit();

    /**
     * Fed by isGamePay, which answers false whenever pay/switch fails or lacks data.
     */
    void onGamePay(Boolean isPayState);
}
