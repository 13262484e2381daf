package com.pelrenor.mobile.utils;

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


        // Branches are tested in order with substring matching, so a URL containing several base
        // strings takes the first match.
        if (url.contains(BaseService.BASE_URL)) {

            if (params.contains("do=get_userinfo")) {
                errorCode = 1101;
            } else if (params.contains("do=usergamelist")) {
                errorCode = 1102;
            } else if (params.contains("do=bind_activate_email")) {
                errorCode = 1103;
            } else if (params.contains("do=unlogin")) {
                errorCode = 1104;
            } else if (params.contains("do=gamecode")) {
                errorCode = 1106;
            } else if (params.contains("do=send_activate_email")) {
                errorCode = 1107;
            } else if (params.contains("do=notice")) {
                errorCode = 1108;
            } else if (params.contains("do=loginlog")) {
                errorCode = 1109;
            } else if (params.contains("do=login")) {
                errorCode = 1105;
            } else if (params.contains("do=reg")) {
                errorCode = 1110;
            } else if (params.contains("do=fastreg")) {
                errorCode = 1111;
            } else if (params.contains("do=password_by_email")) {
                errorCode = 1113;
            } else if (params.contains("do=password")) {
                errorCode = 1112;
            } else if (params.contains("do=getpwd_email_check")) {
                errorCode = 1114;
            } else if (params.contains("do=send_email_code")) {
                errorCode = 1115;
            } else if (params.contains("do=get_gamecode")) {
                errorCode = 1116;
            } else if (params.contains("do=getprivkey")) {
                errorCode = 1117;
            } else if (params.contains("do=getuuid")) {
                errorCode = 1118;
            }
        } else if (url.contains(BaseService.BASE_PAY_URL)) {

            errorCode = 1001;

        } else if (url.contains(BaseService.GOOGLE_RESULT)) {

            errorCode = 1008;

        } else if (url.contains(BaseService.KF_ADDRESS_URL)) {

            errorCode = 1010;

        } else if (url.contains(BaseService.BASE_DATAUP_URL)) {

            errorCode = 1011;

        } else if (url.contains(BaseService.BASE_PLATFORMSTATE)) {
            // Matches the literal "do=loigin"; any other params under this URL leave the code at 0
            // and are ignored.
            if (params.contains("do=loigin")) {
                errorCode = 1013;
            } else if (params.contains("do=payType")) {
                errorCode = 1014;
            }
        } else if (url.contains(BaseService.ACTIVATE)) {
            errorCode = 1203;
        } else if (url.contains(BaseService.GETORDER_URL)) {
            errorCode = 1004;
        } else if (url.contains(BaseService.BASE_FLOAT_STATE_URL)) {
            errorCode = 1204;
        } else if (url.contains(BaseService.AUTH)) {
            errorCode = 1007;
        }

        // Code 0 means no match: no backup plan, toast or event for that request.
        if (errorCode == 0) return;
        // Runs before the toast and the observer event, so observers see the backup plan already
        // set.
        FunSDK.getInstance().setBackupPlan();

        toast(responseCode, message, errorCode);

        // Event type 8 carries the mapped code together with the HTTP status and message.
        ObserverManager.getInstance().notifyObservers(new EventMessage(8, new HttpErrorBean(errorCode, responseCode, message)));
    }

    public static void toast(final int responseCode, final String message, final int errorCode) {
        // Posted to the main thread because Toast has to be shown there, while put may be called
        // from a network thread.
        HandlerUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String errorMessage = FunSDK.getInstance().getApplication().getString(R.string.fun_http_error);
                // For example, status 500, code 1105 and message "timeout" show
                // "500(1105):timeout" followed by the localized error text.
                ToastUtils.toastShow(FunSDK.getInstance().getApplication(), responseCode + "(" + errorCode + "):" + message + errorMessage);
            }
        });

    }
}
