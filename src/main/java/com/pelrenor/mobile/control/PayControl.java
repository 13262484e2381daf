/*
 * Runs an in-app purchase. checkPay checks login, a repeated tap and, for anonymous unbound users,
 * a binding prompt; goPay then sets isPaying, keeps the activity and params, and asks the server
 * for the payment channel. That reply arrives as request 23, and chargeH5PlatformResult either
 * hands the params to Google Play billing or opens WebPayActivity with the returned URL.
 * getOrderId uses the kept activity and params to fetch an order ID, fills it into the params and
 * passes them on as request 22, so goPay must run before it.
 */
package com.pelrenor.mobile.control;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.pelrenor.mobile.activity.WebPayActivity;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.bean.ChargeH5Bean;
import com.pelrenor.mobile.bean.PayParams;
import com.pelrenor.mobile.callback.ApiCallBack;
import com.pelrenor.mobile.callback.HttpCallBack;
import com.pelrenor.mobile.dialog.BindingEmailTipDialog;
import com.pelrenor.mobile.oversea.FirebaseUserManage;
import com.pelrenor.mobile.oversea.pay.GooglePayV3;
import com.pelrenor.mobile.utils.DevicesUtil;
import com.pelrenor.mobile.utils.DialogHelper;
import com.pelrenor.mobile.utils.LogUtil;
import com.pelrenor.mobile.utils.SPUtil;
import com.pelrenor.mobile.utils.ToastUtils;
import com.pelrenor.mobile.utils.UiMessageUtils;
import com.dorratia.ninefuncdk.R;

import org.json.JSONObject;

public class PayControl implements HttpCallBack {

    private static PayControl payControl;
    /**
     * Set by goPay and read later by getOrderId and the reply handlers; a new purchase replaces
     * them.
     */
    private PayParams params;
    private Activity mActivity;
    /**
     * Set by goPay to block a second purchase. Failure paths and the web page hand-off clear it;
     * the Google Play path leaves it set.
     */
    public boolean isPaying;

    public static PayControl getInstance() {
        if (payControl == null) {
            payControl = new PayControl();
        }
        return payControl;
    }

    private PayControl() {

    }

    public void checkPay(Activity activity, PayParams params) {
        if (!LoginControl.getInstance().isLogin()) {
            ToastUtils.toastShow(activity, R.string.fun_not_login);
            return;
        }
        if (DevicesUtil.isdoubleclick(2)) {
            ToastUtils.toastShow(activity, R.string.fun_click_tip);
            return;
        }
        if (FirebaseUserManage.getInstance().anonymousAndUnBind()) {
            new BindingEmailTipDialog(activity, new ApiCallBack<String>() {
                @Override
                public void onFinished(int state, String msg) {
                    // Only state 111 from the dialog goes on to payment; any other result ends
                    // without paying.
                    if (state == 111) {
                        goPay(activity, params);
                    }
                }
            }).show();
        } else {
            goPay(activity, params);
        }
    }

    private void goPay(Activity activity, PayParams params) {
        if (!isPaying) {
            isPaying = true;
            this.mActivity = activity;
            this.params = params;
            DialogHelper.showProgressDialog(activity, activity.getString(R.string.fun_progress_wait));
            // The role name is stored before the channel request is sent.
            SPUtil.share("fun_role", params.getRoleName());
            HttpService.getChargeH5Platform(this);
        } else {
            ToastUtils.toastShow(activity, R.string.fun_is_ordering);
        }
    }

    /**
     * Requires goPay to have run, since it reads mActivity and params.
     */
    public void getOrderId(HttpCallBack httpCallBack) {
        DialogHelper.showProgressDialog(mActivity, mActivity.getString(R.string.fun_is_get_order_ing));
        HttpService.getThirdOrderId(getThirdPayParam(params), new HttpCallBack() {
            @Override
            public void onResponse(int reqId, Object result) {
                thirdOrderIdResult((String) result, httpCallBack);
            }

            @Override
            public void onFailure(int reqId, String msg) {
                thirdOrderIdResult(null, httpCallBack);
            }
        });
    }

    /**
     * Parses the order reply. For ret "1" it copies the order fields into params and passes them
     * on. For ret "0", bad JSON, or an empty or non-object reply it clears isPaying and reports
     * failure. Any other ret calls neither callback method and leaves isPaying as it was.
     */
    private void thirdOrderIdResult(String info, HttpCallBack httpCallBack) {
        DialogHelper.hideProgressDialog();
        if (!TextUtils.isEmpty(info) && info.startsWith("{")) {
            try {
                JSONObject jsonObject = new JSONObject(info);
                String ret = jsonObject.optString("ret");
                if (ret.equals("1")) {
                    String data = jsonObject.optString("data");
                    // "data" holds a nested object that is parsed again, while "pkey" is read from
                    // the top level.
                    JSONObject dataObject = new JSONObject(data);
                    String orderId = dataObject.optString("orderID");
                    String paid_amount = dataObject.optString("paid_amount");
                    String discount = dataObject.optString("discount");
                    String ext = dataObject.optString("ext");
                    String pkey = jsonObject.optString("pkey");
                    params.setOrderID(orderId);
                    params.setpKey(pkey);
                    params.setExtension(ext);
                    params.setDiscount(discount);
                    params.setPaid_amount(paid_amount);
                    params.setIs_first(dataObject.optInt("is_first"));
                    // The same request ID, 22, is used for the failure calls below.
                    httpCallBack.onResponse(22, params);
                } else if (ret.equals("0")) {
                    isPaying = false;
                    httpCallBack.onFailure(22, null);
                    // A missing "msg" gives an empty text, which shows no toast.
                    ToastUtils.toastShow(mActivity, jsonObject.optString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                isPaying = false;
                httpCallBack.onFailure(22, null);
            }
        } else {
            isPaying = false;
            httpCallBack.onFailure(22, null);
        }
    }


    private void chargeH5PlatformResult(ChargeH5Bean result) {
        DialogHelper.hideProgressDialog();
        // A null result comes from a failed channel request; it clears isPaying, shows a network
        // error and sends UI message 6.
        if (result == null) {
            isPaying = false;
            LogUtil.d("result is null");
            ToastUtils.toastShow(mActivity, R.string.fun_network_error);
            UiMessageUtils.getInstance().send(6);
            return;
        }
        int h5Status = result.getH5_status();
        // 0: native Google Play billing, 1 or 2: web payment page
        if (h5Status == 0) {
            // isPaying stays set on this path. An h5_status other than 0, 1 or 2 opens nothing and
            // also leaves it set.
            GooglePayV3.getInstance().pay(mActivity, params);
        } else if (h5Status == 1 || h5Status == 2) {
            String url = result.getUrl();
            params.setPayUrl(url);
            // Cleared before the web page opens, so the page does not block a later purchase.
            isPaying = false;
            Intent intent = new Intent(mActivity, WebPayActivity.class);
            intent.putExtra("bean", params);
            intent.putExtra("web_url", params.getPayUrl());
            mActivity.startActivity(intent);
        }

    }

    @Override
    public void onResponse(int reqId, Object result) {
        // Only the channel request, 23, is handled here; order replies go to the callback created
        // in getOrderId.
        if (reqId == 23) {
            chargeH5PlatformResult((ChargeH5Bean) result);
        }
    }

    @Override
    public void onFailure(int reqId, String msg) {
        if (reqId == 23) {
            chargeH5PlatformResult(null);
        }
    }

    /**
     * Requires a token in BaseInfo. Level, price and extension are turned into text by
     * concatenation, so a price of 4.99 becomes "4.99" and a null extension becomes "null".
     */
    private String getThirdPayParam(PayParams params) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("openid", BaseInfo.getInstance().getToken().getSdkUserID());
            jsonObject.put("uuid", DevicesUtil.getUniqueID());
            jsonObject.put("userID", BaseInfo.getInstance().getToken().getUserID());
            jsonObject.put("roleId", params.getRoleId());
            jsonObject.put("roleName", params.getRoleName());
            jsonObject.put("roleLevel", params.getRoleLevel() + "");
            jsonObject.put("serverID", params.getServerId());
            jsonObject.put("productid", params.getProductId());
            jsonObject.put("product_name", params.getProductName());
            jsonObject.put("product_desc", params.getProductDesc());
            jsonObject.put("money", params.getPrice() + "");
            jsonObject.put("ext", params.getExtension() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
