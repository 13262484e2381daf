/*
 * Shows a short welcome tip after login that names the user, then closes itself about two seconds
 * later. The constructor sets up a fullscreen, centred window. onCreate reads the username and
 * whether the user is anonymous and unbound, starts a daemon Timer and wires the logout button. On
 * the timer's last tick the dialog closes, and an anonymous unbound user is then shown a
 * BindingEmailTipDialog. Pressing logout instead stops the timer, closes the dialog and calls
 * logout 300 ms later.
 */
package com.pelrenor.mobile.dialog;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelrenor.mobile.base.BaseDialog;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.control.LoginControl;
import com.pelrenor.mobile.oversea.FirebaseUserManage;
import com.pelrenor.mobile.utils.HandlerUtil;
import com.dorratia.ninefuncdk.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录成功提示
 *
 */

public class LoginSuccessTipDialog extends BaseDialog implements View.OnClickListener {
    private Activity mContext;
    private Button mLogoutBtn;
    private TextView mAccount;
    private Timer timer;
    /**
     * Written in initVariable, then read by the timer task on the timer's background thread.
     */
    boolean anonymousAndUnBind;

    public LoginSuccessTipDialog(Activity context) {
        super(context, R.style.login_success_tip_dialog_style);
        setCanceledOnTouchOutside(false);	//设置点击dialog以外的区域不小时dialog
        setContentView(R.layout.fun_login_success_tip);
        Window window = getWindow();
        if (null != window) {
            //隐藏状态栏
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Point point = new Point();
            DisplayMetrics outMetrics = new DisplayMetrics();
            WindowManager windowManager = window.getWindowManager();
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
            windowManager.getDefaultDisplay().getSize(point);
            window.setAttributes(window.getAttributes());
            window.setGravity(Gravity.CENTER);
        }
        mContext=context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initVariable must come before schedule, because it creates the timer and sets
        // anonymousAndUnBind, and the timer task uses both.
        initVariable();
        initListener();
        schedule();
    }

    /**
     * The task runs at 0, 1000 and 2000 ms: time drops from 3 to 2, then from 2 to 1, and the
     * third run sees 1, so the tip closes about two seconds after onCreate.
     */
    private void schedule() {
         timer.schedule(new TimerTask() {
            private int time=3;
            @Override
            public void run() {
                if (time == 1) {
                    clearTimer();
                    showBindingEmailTipDialog();
                } else {
                    time--;
                }
            }
        }, 0, 1000);
    }

    private void showBindingEmailTipDialog() {
        if(anonymousAndUnBind){
            // The TimerTask runs on the Timer's thread, so the new dialog is created on the main
            // thread.
            HandlerUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    new BindingEmailTipDialog(mContext,null).show();
                }
            });
        }
    }
    private void initListener() {
        mLogoutBtn.setOnClickListener(this);
    }

    private void initVariable() {
        // A daemon timer, so its thread does not keep the process alive.
        timer=new Timer(true);
        mAccount = findViewById(R.id.tv);
        mLogoutBtn = findViewById(R.id.fun_btn_logout);
        String userName = BaseInfo.getInstance().getToken().getUsername();
        anonymousAndUnBind= FirebaseUserManage.getInstance().anonymousAndUnBind();
        if(anonymousAndUnBind){
            mAccount.setText(mContext.getString(R.string.fun_anonymous_login_success_tip, userName));
        }else{
            mAccount.setText(mContext.getString(R.string.fun_login_success_tip, userName));
        }


    }

    @Override
    public void onClick(View view) {
        // Stopping the timer also closes this dialog, and because only the timer task shows the
        // binding tip, that tip is skipped on this path.
        clearTimer();
        HandlerUtil.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoginControl.getInstance().logout();
            }
        }, 300);
    }

    /**
     * Synchronized because both the timer thread and the click handler call it; the null check
     * cancels the timer only once, while cancel() on the dialog runs on every call.
     */
    public synchronized void clearTimer(){
        if (timer != null){
            timer.cancel();
            timer = null;
        }
        cancel();
    }

    @Override
    public void onTouchOutside() {
        dismiss();
    }

    /**
     * Left empty, so the back key keeps the tip open until the timer or logout closes it.
     */
    @Override
    public void onBackPressed() {
    }


}
