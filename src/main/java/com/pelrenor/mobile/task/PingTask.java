/*
 * Runs two background loops: a heartbeat every 30 seconds that pings the SDK domain's host,
 * switches to a backup plan on failure and reports the result, and an activation loop every 5
 * seconds that sends the adjust id. A stored "SET_ADJUST_ID" flag, set when the server answers ret
 * 1, stops both loops from sending the id again. Nothing runs until start() is called.
 */
package com.pelrenor.mobile.task;

import android.text.TextUtils;
import android.util.Log;

import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.base.FunSDK;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.callback.HttpCallBack;
import com.pelrenor.mobile.control.BaseService;
import com.pelrenor.mobile.control.HttpService;
import com.pelrenor.mobile.utils.ExecutorUtil;
import com.pelrenor.mobile.utils.PingTools;
import com.pelrenor.mobile.utils.SPUtil;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PingTask extends BaseService implements HttpCallBack {

    private ScheduledThreadPoolExecutor buzzerTimer = null;//心跳包
    private ScheduledThreadPoolExecutor activeTimer = null;//激活定时器
    private static final long loopTime = 30;//心跳包时间间隔 单位(秒)
    private static final long activeLoopTime = 5;//激活循环时间间隔 单位(秒)

    //********************************单例模式******************************//
    private static volatile PingTask instance = null;

    public PingTask() {
        // Assigning here means a directly constructed object replaces the shared instance.
        instance = this;
    }

    public static PingTask getInstance() {
        if (instance == null) {
            synchronized (PingTask.class) {
                if (instance == null) {
                    instance = new PingTask();
                }
            }
        }
        return instance;
    }

    /**
     * 开始定时器，间隔loopTime秒运行
     */
    public void start() {
        Log.d("FUN_100", "start ping");
        // Shutting down the old executor first keeps a repeated start() from leaving two heartbeat
        // loops running; the zero initial delay sends the first ping at once.
        stopBuzzerTimer();
        buzzerTimer = ExecutorUtil.getInstance().newScheduledThreadPool(1);
        buzzerTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                ping();
            }
        }, 0, loopTime, TimeUnit.SECONDS);

        //激活定时器
        stopActiveTimer();
        if (SPUtil.getBoolean("SET_ADJUST_ID")) {
            //如果激活成功了就不走定时器了
            return;
        }
        activeTimer = ExecutorUtil.getInstance().newScheduledThreadPool(1);
        activeTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                active();
            }
        }, 0, activeLoopTime, TimeUnit.SECONDS);
    }


    /**
     * 释放定时任务线程池
     */
    public void stopBuzzerTimer() {
        if (buzzerTimer != null && !buzzerTimer.isShutdown()) {
            // shutdown stops further runs but lets a run already in progress finish; clearing the
            // field lets the next start() build a fresh pool.
            buzzerTimer.shutdown();
            buzzerTimer = null;
        }
    }

    /**
     * 停止活动定时器
     */
    public void stopActiveTimer() {
        if (activeTimer != null && !activeTimer.isShutdown()) {
            activeTimer.shutdown();
            activeTimer = null;
        }
    }


    /**
     * 发送心跳包
     */
    private void ping() {
        PingTools.PingResult result = PingTools.ping(FunSDK.getInstance().getDomain().split("//")[1], "1");
        if (result.success) {
            Log.d("FUN_100", "success");
        } else {
            FunSDK.getInstance().setBackupPlan();
            Log.d("FUN_100", "fail");
        }
        // The heartbeat is reported whether or not the ping succeeded.
        HttpService.heartbeat(result, this);
        if (SPUtil.getBoolean("SET_ADJUST_ID")) return;
        // An empty adjust id, or no login yet (the request names the user), skips the call; the
        // next tick retries.
        if (!TextUtils.isEmpty(BaseInfo.getInstance().getAdjustId()) && BaseInfo.getInstance().getToken() != null)
            HttpService.setAdjustId(this);
    }


    /**
     * 激活设备
     */
    private void active() {
        // The activation timer keeps firing until success is stored, so a missing id or token is
        // simply retried 5 seconds later.
        if (SPUtil.getBoolean("SET_ADJUST_ID")) return;
        if (!TextUtils.isEmpty(BaseInfo.getInstance().getAdjustId()) && BaseInfo.getInstance().getToken() != null)
            HttpService.setAdjustId(this);
    }


    @Override
    public void onResponse(int code, Object result) {
        switch (code) {
            case Constants.SET_ADJUST_ID:
                String res = (String) result;
                if (!TextUtils.isEmpty(res)) {
                    try {
                        JSONObject object = new JSONObject(res);
                        // optInt yields 0 when "ret" is absent or not a number, so only an
                        // explicit 1 counts as activated; any other answer leaves the timer
                        // retrying.
                        int ret = object.optInt("ret");
                        if (ret == 1) {//激活成功
                            SPUtil.share("SET_ADJUST_ID", true);
                            stopActiveTimer();//激活成功停止定时器
                        }
                    } catch (Exception e) {
                        // A malformed reply is only logged; the flag stays unset and the next tick
                        // sends the id again.
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(int code, String error) {

    }
}
