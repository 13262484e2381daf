/*
 * Builds a GET or form POST from a url and a param map, queues it on the one shared OkHttp client
 * and turns each outcome into at most one callback call. getHttp and postHttp each flatten the
 * params twice: into the request itself, and into paramsText, the key=value string used for
 * logging and for httpErrorToAf. send queues the call, and its OkHttp callback runs on a
 * dispatcher thread. Transport errors and non-200 statuses go through onRequestFailed. A reply
 * that Gson cannot turn into cls goes straight to deliverFailure and is not reported. Both
 * delivery methods hop to the main thread through mainHandler, and callers reach the single
 * instance through getInstance.
 */
package com.pelrenor.mobile.imp;

import android.os.Handler;
import android.os.Looper;

import com.pelrenor.mobile.callback.HttpCallBack;
import com.pelrenor.mobile.utils.LogUtil;
import com.pelrenor.mobile.utils.httpErrorToAf;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends the SDK's requests with OkHttp. The reply reaches the callback on the main thread, parsed
 * into the given bean class, or as the reply text when no class is given. A failed or non-200
 * request is reported to httpErrorToAf before onFailure.
 */
public class XUtilsManager {

    /**
     * Created lazily by getInstance, so the whole process shares one client, its connection pool
     * and its dispatcher threads.
     */
    private static XUtilsManager mInstance;

    private final OkHttpClient client;
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private XUtilsManager() {
        // Daemon threads, so a pending request never keeps the process alive.
        Dispatcher dispatcher = new Dispatcher(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "XUtilsManager");
                thread.setDaemon(true);
                return thread;
            }
        }));
        // Timeouts are 10 s to connect and 15 s for each socket read or write. A timeout surfaces
        // as an IOException, either in send's onFailure or while the body is being read.
        client = new OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    /**
     * synchronized so two threads calling at once cannot each build their own client.
     */
    public static synchronized XUtilsManager getInstance() {
        if (mInstance == null) {
            mInstance = new XUtilsManager();
        }
        return mInstance;
    }

    /**
     * GET with the params added to the url's query; the reply is handed on as text.
     */
    public void getHttp(int code, String url, Map<String, Object> params, HttpCallBack callBack) {
        // params must be non-null. It is flattened before the request is built so that a malformed
        // url can still be reported with its params. An empty map gives an empty paramsText and
        // adds no query.
        String paramsText = paramsToString(params);
        Request request;
        try {
            // HttpUrl.get throws IllegalArgumentException for a url that is not http or https or
            // cannot be parsed. The catch below reports it with status 0, and no network call is
            // made.
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Values are percent-encoded by HttpUrl, and a null value becomes an empty
                // parameter; e.g. {id=7, tag=null} adds id=7&tag= to the query.
                urlBuilder.addQueryParameter(entry.getKey(), valueOf(entry.getValue()));
            }
            request = new Request.Builder().url(urlBuilder.build()).get().build();
        } catch (IllegalArgumentException e) {
            onRequestFailed(code, url, paramsText, 0, e.getMessage(), callBack);
            return;
        }
        send(code, url, paramsText, request, null, callBack);
    }

    /**
     * POST of the params as a form; the reply is handed on as text.
     */
    public void postHttp(int code, String url, Map<String, Object> params, HttpCallBack callBack) {
        postHttp(code, url, params, null, callBack);
    }

    /**
     * POST of the params as a form; the reply is parsed into cls, or handed on as text when cls is
     * null.
     */
    public void postHttp(int code, String url, Map<String, Object> params, Class<?> cls, HttpCallBack callBack) {
        String paramsText = paramsToString(params);
        Request request;
        try {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // FormBody encodes each pair as application/x-www-form-urlencoded, with null
                // values sent as empty strings.
                formBuilder.add(entry.getKey(), valueOf(entry.getValue()));
            }
            // Request.Builder.url throws IllegalArgumentException for a url it cannot parse, which
            // is caught below as in getHttp.
            request = new Request.Builder().url(url).post(formBuilder.build()).build();
        } catch (IllegalArgumentException e) {
            onRequestFailed(code, url, paramsText, 0, e.getMessage(), callBack);
            return;
        }
        send(code, url, paramsText, request, cls, callBack);
    }

    private void send(final int code, final String url, final String paramsText, Request request,
                      final Class<?> cls, final HttpCallBack callBack) {
        LogUtil.d("http request " + code + " : " + url + " " + paramsText);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onRequestFailed(code, url, paramsText, 0, e.getMessage(), callBack);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    ResponseBody responseBody = response.body();
                    // The whole body is read before the finally block closes the response. A
                    // missing body counts as an empty reply. code() and message() stay readable
                    // after close because the Response object holds them.
                    body = responseBody != null ? responseBody.string() : "";
                } catch (IOException e) {
                    onRequestFailed(code, url, paramsText, response.code(), e.getMessage(), callBack);
                    return;
                } finally {
                    response.close();
                }
                // Only exactly 200 counts as success. A 204, or any other status, is reported with
                // the HTTP status and reason phrase even when a body was read.
                if (response.code() != 200) {
                    onRequestFailed(code, url, paramsText, response.code(), response.message(), callBack);
                    return;
                }
                LogUtil.d("http reply " + code + " : " + body);
                if (cls == null) {
                    deliverResponse(code, body, callBack);
                    return;
                }
                Object result = null;
                // The error text is prepared up front. If Gson returns null, as it does for an
                // empty body, the message stays "reply is not Foo". If Gson throws, its message is
                // appended, e.g. "reply is not Foo : <exception text>".
                String error = "reply is not " + cls.getSimpleName();
                try {
                    result = gson.fromJson(body, cls);
                } catch (Exception e) {
                    error = error + " : " + e.getMessage();
                }
                if (result != null) {
                    deliverResponse(code, result, callBack);
                } else {
                    LogUtil.e("http reply " + code + " : " + error);
                    // A reply that fails to parse reached the server fine, so it is only logged
                    // and delivered, not passed to httpErrorToAf.
                    deliverFailure(code, error, callBack);
                }
            }
        });
    }

    /**
     * status is 0 when there is no HTTP status, i.e. for a bad url or a network IOException.
     */
    private void onRequestFailed(int code, String url, String paramsText, int status, String message,
                                 HttpCallBack callBack) {
        LogUtil.e("http failed " + code + " : " + status + " " + message);
        httpErrorToAf.put(url, paramsText, status, message);
        deliverFailure(code, message, callBack);
    }

    private void deliverResponse(final int code, final Object result, final HttpCallBack callBack) {
        // A null callback drops the result; otherwise the result is posted so that callBack runs
        // on the main thread.
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onResponse(code, result);
            }
        });
    }

    private void deliverFailure(final int code, final String message, final HttpCallBack callBack) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(code, message);
            }
        });
    }

    /**
     * The params as key=value pairs joined by '&', the form httpErrorToAf looks into.
     */
    private static String paramsToString(Map<String, Object> params) {
        // Pairs follow the map's iteration order and are not url-encoded; e.g. {a=1, b=x y} gives
        // "a=1&b=x y".
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(valueOf(entry.getValue()));
        }
        return sb.toString();
    }

    private static String valueOf(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
