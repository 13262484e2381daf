/*
 * Reports HTTP outcomes: code and data on success, code and message on failure.
 */
package com.pelrenor.mobile.callback;

public interface HttpCallBack {
    /**
     * Http请求成功后data的返回类型可能是String也可能是JSONObject也可能是JSONArray
     */
    void onResponse(int code, Object data);

    void onFailure(int code, String message);
}
