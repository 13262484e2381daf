package com.pelrenor.mobile.callback;

/**
 * Generic request callback; T is the payload type passed along with the result code.
 */
public interface ApiCallBack<T> {
    /**
     * 请求回调
     *
     * @param result  结果码
     * @param message 返回数据
     */
    void onFinished(int result, T message);
}
