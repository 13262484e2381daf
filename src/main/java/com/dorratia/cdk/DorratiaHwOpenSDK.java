/*
 * Sits between the game, the channel and the platform server. Most methods pass straight to the
 * Channel held in sdk. pay, isGamePay and the channel's login and log helpers go through
 * requestPlatform instead, which form-POSTs to the URL read from the manifest and hands each reply
 * back through deliver on the main thread. onApplication must run first, because it fills gameId,
 * the keys and platformUrl, which platform requests read. Connection failures, non-200 statuses,
 * bad JSON and a bad URL all reach the listener as a null reply.
 */
package com.dorratia.cdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorratia.Channel;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry of the game's SDK layer. Calls go to the channel (com.dorratia.Channel); the order, the pay
 * switch, the login check and the log go to the platform, whose base URL is the manifest meta-data
 * DORRATIA_PLATFORM_URL. Platform replies are JSON {"code":0,"data":{...}} or
 * {"code":n,"msg":...}, delivered on the main thread.
 */
public class DorratiaHwOpenSDK {
    private static final String TAG = "[DorratiaHwOpenSDK]";
    private static final String PLATFORM_URL_KEY = "DORRATIA_PLATFORM_URL";

    /**
     * Created lazily on first use and kept for the whole process, so the keys and URL set by
     * onApplication are seen by every later call.
     */
    private static DorratiaHwOpenSDK instance;

    /**
     * The channel is fixed when the singleton is built; the game never chooses it at run time.
     */
    private final AbstractSDK sdk = new Channel();
    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Bound to the main looper, so work posted here runs on the UI thread whichever thread posts
     * it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private int gameId;
    private String zoneKey;
    private String snKey;
    private String tsKey;
    /**
     * Stays null when the manifest has no meta-data or the package lookup fails; requests then
     * take the malformed-URL path and reply null.
     */
    private String platformUrl;

    /** A platform reply; null when the request failed or the reply was not JSON. */
    interface PlatformListener {
        void onReply(JSONObject reply);
    }

    private DorratiaHwOpenSDK() {
    }

    public static DorratiaHwOpenSDK getInstance() {
        if (instance == null) {
            instance = new DorratiaHwOpenSDK();
        }
        return instance;
    }

    /**
     * Registers the game at process start and runs the channel's application part.
     */
    public void onApplication(Application application, int gameId, String zoneKey, String snKey, String tsKey) {
        this.gameId = gameId;
        this.zoneKey = zoneKey;
        this.snKey = snKey;
        this.tsKey = tsKey;
        // GET_META_DATA is needed, otherwise metaData is not filled in on the returned
        // ApplicationInfo.
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                platformUrl = info.metaData.getString(PLATFORM_URL_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "platform:" + platformUrl);
        // Runs after the fields are set, so the channel's application part can already read the
        // keys.
        sdk.applicationImplement(application);
    }

    public String getSnKey() {
        return snKey;
    }

    public String getZoneKey() {
        return zoneKey;
    }

    public void init(Activity activity, DorratiaCallback callback) {
        sdk.init(activity, callback);
    }

    public void login(Activity activity, Boolean isNormal) {
        // isNormal is only logged; the channel's login takes the activity alone.
        Log.d(TAG, "login isNormal:" + isNormal);
        sdk.login(activity);
    }

    public void logout(Activity activity) {
        sdk.logout(activity);
    }

    public void exit(Activity activity) {
        sdk.exit(activity);
    }

    public void deleteAccount(Activity activity) {
        sdk.deleteAccount(activity);
    }

    public void openUserCenter(Activity activity) {
        sdk.openUserCenter(activity);
    }

    public void report(Activity activity, int type, RoleInfo roleInfo) {
        sdk.report(activity, type, roleInfo);
    }

    public void gameEventReport(Activity activity, String type, RoleInfo roleInfo) {
        // The string type is wrapped in an EventInfo here, so channels receive the typed form.
        sdk.gameEventReport(activity, new EventInfo(type), roleInfo);
    }

    /**
     * Asks the platform for the order and hands its data to the channel; null data when the
     * request failed or was refused.
     */
    public void pay(final Activity activity, final PayOrder payOrder) {
        // Numbers become text through String.valueOf: an unset roleLevel or amount is sent as 0,
        // while a null vipGrade becomes the text null, because requestPlatform only turns null map
        // values into empty strings.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("areaId", payOrder.getAreaId());
        params.put("areaName", payOrder.getAreaName());
        params.put("roleId", payOrder.getRoleId());
        params.put("roleName", payOrder.getRoleName());
        params.put("roleLevel", String.valueOf(payOrder.getRoleLevel()));
        params.put("vipGrade", String.valueOf(payOrder.getVipGrade()));
        params.put("productId", payOrder.getProductId());
        params.put("productName", payOrder.getProductName());
        params.put("productDescribe", payOrder.getProductDescribe());
        params.put("gameOrderNo", payOrder.getGameOrderNo());
        params.put("amount", String.valueOf(payOrder.getAmount()));
        params.put("extension", payOrder.getExtension());
        params.put("timestamp", String.valueOf(payOrder.getTimestamp()));
        params.put("sign", payOrder.getSign());
        requestPlatform("pay/order", params, new PlatformListener() {
            @Override
            public void onReply(JSONObject reply) {
                JSONObject data = null;
                // A missing code is read as -1 and counts as failure; with code 0 but no data
                // object, data is still null.
                if (reply != null && reply.optInt("code", -1) == 0) {
                    data = reply.optJSONObject("data");
                } else {
                    Log.e(TAG, "平台订单失败:" + reply);
                }
                // toPay is called in every case, so the channel alone decides how a refused order
                // is reported, for example through payHtCallFail.
                sdk.toPay(activity, data, payOrder);
            }
        });
    }

    /** Asks the platform's pay switch; a failed request answers false. */
    public void isGamePay() {
        requestPlatform("pay/switch", new LinkedHashMap<String, String>(), new PlatformListener() {
            @Override
            public void onReply(JSONObject reply) {
                boolean isGamePay = false;
                if (reply != null && reply.optInt("code", -1) == 0 && reply.optJSONObject("data") != null) {
                    isGamePay = reply.optJSONObject("data").optBoolean("isGamePay");
                } else {
                    Log.e(TAG, "充值开关请求失败:" + reply);
                }
                // The answer is pushed to the game through onGamePay, not returned, and it reads
                // the callback the channel stored at init, so init must have run first.
                sdk.dorratiaCallback.onGamePay(isGamePay);
            }
        });
    }

    /** Opens the URL in a browser. */
    public void openUrl(Activity activity, String url) {
        // Hands the URL to whatever app handles ACTION_VIEW for it; nothing is checked before the
        // activity starts.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }

    public boolean isSupportSurveyView() {
        return sdk.isSupportSurveyView();
    }

    public void openSurveyView(Activity activity) {
        sdk.openSurveyView(activity);
    }

    public boolean isSupportFbShare() {
        return sdk.isSupportFbShare();
    }

    public void openFbShare(Activity activity) {
        sdk.openFbShare(activity);
    }

    public boolean isSupportDianzan() {
        return sdk.isSupportDianzan();
    }

    public void openDianzan(Activity activity) {
        sdk.openDianzan(activity);
    }

    public boolean isSupportGooglePlayInappReview() {
        return sdk.isSupportGooglePlayInappReview();
    }

    public void openGooglePlayInappReview(Activity activity) {
        sdk.openGooglePlayInappReview(activity);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        sdk.onCreate(activity, savedInstanceState);
    }

    public void attachBaseContext(Activity activity, Context newBase) {
        sdk.attachBaseContext(activity, newBase);
    }

    public void onStart(Activity activity) {
        sdk.onStart(activity);
    }

    public void onRestart(Activity activity) {
        sdk.onRestart(activity);
    }

    public void onResume(Activity activity) {
        sdk.onResume(activity);
    }

    public void onPause(Activity activity) {
        sdk.onPause(activity);
    }

    public void onStop(Activity activity) {
        sdk.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        sdk.onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        sdk.onNewIntent(activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        sdk.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        sdk.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Form-POSTs gameId and params to the platform endpoint path; the reply reaches listener on
     * the main thread.
     */
    void requestPlatform(String path, Map<String, String> params, final PlatformListener listener) {
        FormBody.Builder form = new FormBody.Builder();
        // gameId is always the first field, followed by the params in map order; pay/order, for
        // example, sends gameId, then areaId, areaName and so on.
        form.add("gameId", String.valueOf(gameId));
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values become empty strings, since a form field value cannot be null.
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Request request;
        try {
            // path is appended directly, so the base URL needs its trailing slash: a base ending
            // in /api/ gives /api/login/check.
            request = new Request.Builder().url(platformUrl + path).post(form.build()).build();
        } catch (IllegalArgumentException e) {
            // No platform URL configured, or a malformed one.
            Log.e(TAG, "平台地址错误:" + platformUrl);
            // This path also goes through the handler, so the listener never runs inside the
            // caller's own call.
            deliver(listener, null);
            return;
        }
        // enqueue runs the call on OkHttp's background threads; both callbacks end in deliver, so
        // listeners run on the main thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "平台请求失败:" + call.request().url() + " " + e.getMessage());
                deliver(listener, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject reply = null;
                try {
                    // Only HTTP 200 is parsed; any other status, or a body that is not a JSON
                    // object, leaves reply null.
                    if (response.code() == 200) {
                        reply = new JSONObject(response.body().string());
                    } else {
                        Log.e(TAG, "平台请求失败:" + call.request().url() + " " + response.code());
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "平台返回格式错误:" + e.getMessage());
                } finally {
                    // Closing in finally frees the response even when parsing fails.
                    response.close();
                }
                deliver(listener, reply);
            }
        });
    }

    /**
     * The single hand-off from background threads to the main thread for platform replies.
     */
    private void deliver(final PlatformListener listener, final JSONObject reply) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReply(reply);
            }
        });
    }
}
