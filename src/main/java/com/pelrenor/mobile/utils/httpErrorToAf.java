/*
 * Turns a failed HTTP request into an SDK error code by matching its URL against the BaseService
 * endpoints and, for some endpoints, its do= query value. A matched failure triggers FunSDK's
 * backup plan, shows a toast on the main thread and broadcasts an ON_HTTP_ERROR event carrying the
 * code, status and message to the observers; unmatched requests leave errorCode at 0 and do
 * nothing.
 */
package com.pelrenor.mobile.utils;

import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.base.FunSDK;
import com.pelrenor.mobile.bean.HttpErrorBean;
import com.pelrenor.mobile.control.BaseService;
import com.pelrenor.mobile.observer.EventMessage;
import com.pelrenor.mobile.observer.ObserverManager;
import com.dorratia.ninefuncdk.R;

public class httpErrorToAf {

    public static void put(String url, String params, int responseCode, String message) {
        // map the failed request to an error code; unknown requests are ignored
        int errorCode = 0;


        // A null url throws NullPointerException here; params is only read inside the
        // BaseService.BASE_URL and BASE_PLATFORMSTATE branches.
        if (url.contains(BaseService.BASE_URL)) {

            // Checks use contains and run in order, so longer actions must come before their
            // prefixes: do=loginlog is tested before do=login and do=password_by_email before
            // do=password, else those requests would get the shorter action's code.
            if (params.contains("do=get_userinfo")) {
                errorCode = Constants.GET_USER_INFO;
            } else if (params.contains("do=usergamelist")) {
                errorCode = Constants.USER_GAME_LIST;
            } else if (params.contains("do=bind_activate_email")) {
                errorCode = Constants.BIND_ACTIVATE_EMAIL;
            } else if (params.contains("do=unlogin")) {
                errorCode = Constants.UN_LOGIN;
            } else if (params.contains("do=gamecode")) {
                errorCode = Constants.GAME_CODE;
            } else if (params.contains("do=send_activate_email")) {
                errorCode = Constants.SEND_ACTIVATE_EMAIL;
            } else if (params.contains("do=notice")) {
                errorCode = Constants.NOTICE;
            } else if (params.contains("do=loginlog")) {
                errorCode = Constants.LOGIN_LOG;
            } else if (params.contains("do=login")) {
                errorCode = Constants.LOGINS;
            } else if (params.contains("do=reg")) {
                errorCode = Constants.REG;
            } else if (params.contains("do=fastreg")) {
                errorCode = Constants.FAST_REG;
            } else if (params.contains("do=password_by_email")) {
                errorCode = Constants.PASSWORD_BY_EMAIL;
            } else if (params.contains("do=password")) {
                errorCode = Constants.PASSWORD;
            } else if (params.contains("do=getpwd_email_check")) {
                errorCode = Constants.GET_PWD_EMAIL_CHECK;
            } else if (params.contains("do=send_email_code")) {
                errorCode = Constants.SEND_EMAIL_CODE;
            } else if (params.contains("do=get_gamecode")) {
                errorCode = Constants.GET_GAME_CODE;
            } else if (params.contains("do=getprivkey")) {
                errorCode = Constants.GET_PRIVKEY;
            } else if (params.contains("do=getuuid")) {
                errorCode = Constants.GET_UUID;
            }
        } else if (url.contains(BaseService.BASE_PAY_URL)) {

            errorCode = Constants.INDEX;

        } else if (url.contains(BaseService.GOOGLE_RESULT)) {

            errorCode = Constants.GOOGLE_CALLBACK;

        } else if (url.contains(BaseService.KF_ADDRESS_URL)) {

            errorCode = Constants.GET_KF_ADDRESS;

        } else if (url.contains(BaseService.BASE_DATAUP_URL)) {

            errorCode = Constants.DATA_TO_SERVERS;

        } else if (url.contains(BaseService.BASE_PLATFORMSTATE)) {
            // A platform-state request with neither action leaves errorCode at 0, so it is dropped
            // at the check below.
            if (params.contains("do=loigin")) {
                errorCode = Constants.STATE_LOGIN;
            } else if (params.contains("do=payType")) {
                errorCode = Constants.STATE_PAY_TYPE;
            }
        } else if (url.contains(BaseService.ACTIVATE)) {
            errorCode = Constants.TONG_JI;
        } else if (url.contains(BaseService.GETORDER_URL)) {
            errorCode = Constants.GET_ORDER_ID;
        } else if (url.contains(BaseService.BASE_FLOAT_STATE_URL)) {
            errorCode = Constants.HIDE_WINDOW;
        } else if (url.contains(BaseService.AUTH)) {
            errorCode = Constants.GET_TOKEN;
        }

        if (errorCode == 0) return;
        // Runs only for recognised failures, before the toast and the observer event.
        FunSDK.getInstance().setBackupPlan();

        toast(responseCode, message, errorCode);

        ObserverManager.getInstance().notifyObservers(new EventMessage(Constants.EventCode.ON_HTTP_ERROR, new HttpErrorBean(errorCode, responseCode, message)));
    }

    /**
     * Parameters are final so the anonymous Runnable can capture them.
     */
    public static void toast(final int responseCode, final String message, final int errorCode) {
        HandlerUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String errorMessage = FunSDK.getInstance().getApplication().getString(R.string.fun_http_error);
                // Builds status(code):message followed directly by the fun_http_error string, with
                // no separator; for example status 404, code 7 and message Not Found give
                // 404(7):Not Found plus that string. The text is never empty, so ToastUtils always
                // shows it.
                ToastUtils.toastShow(FunSDK.getInstance().getApplication(), responseCode + "(" + errorCode + "):" + message + errorMessage);
            }
        });

    }
}
