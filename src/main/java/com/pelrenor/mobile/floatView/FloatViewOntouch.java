package com.pelrenor.mobile.floatView;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.utils.SPUtil;
import com.pelrenor.mobile.utils.ScreenUtils;

public class FloatViewOntouch implements View.OnTouchListener {

    private static FloatViewOntouch instance;

    private int screenWidth;
    private int screenHeight;
    private int dx;
    private int dy;
    private int lastX;
    private int lastY;
    private boolean mIsSendMsg = true;
    private boolean mIsFloatSmall = false;
    private boolean mIsPopShow = false;
    private boolean mIsStartTimer = false;
    private boolean isRecodePosition = false;
    private Context mContext;
    private FloatView mFloatLayout;
    private int recodeY;
    private int recodeX;

    public static FloatViewOntouch getInstance() {
        if (instance == null) {
            instance = new FloatViewOntouch();
        }
        return instance;
    }

    private Handler mHander;

    public void setGrFloatViewOntouch(Context mContext,Handler mHander, FloatView floatView,int pwidth,int pheight) {
        this.mHander = mHander;
        this.mFloatLayout = floatView;
        this.mContext = mContext;
        screenWidth = ScreenUtils.getScreenWidth(mContext);
        screenHeight = ScreenUtils.getScreenHeight(mContext);
        if (screenWidth > screenHeight) {
            //横屏时
            if (screenWidth > pwidth && pwidth != 0) {
                int width = screenWidth - pwidth;
                if (width < screenWidth/4) {
                    screenWidth = pwidth;
                }
            }
        } else {
            //竖屏时
            if (screenHeight > pheight && pheight != 0) {
                screenHeight = pheight;
            }
        }

    }

    public void setIsFloatSmall(boolean isSmall) {
        this.mIsFloatSmall = isSmall;
    }

    public boolean isRecodePosition() {
        return isRecodePosition;
    }

    public void setRecodePosition(boolean isRecodePosition, int recodeX, int recodeY) {
        this.isRecodePosition = isRecodePosition;
        this.recodeX = recodeX;
        this.recodeY = recodeY;
        if (isRecodePosition) {
            mScreenY = recodeY;
            isNotMove = true;
        }
    }

    public void setIsPopShow(boolean show) {
        this.mIsPopShow = show;
    }

    private int mScreenX;
    public int mScreenY;
    private final int POSITIONLEFT = 10013;
    private final int POSITIONRIGHT = 10022;
    private int mPosition = POSITIONLEFT;

    private Message floatViewToGo(View v, MotionEvent event, Message mes) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        if (location[0] < screenWidth >> 1) {
            //靠左来的
            mScreenX = 0;
            mFloatLayout.update(mScreenX, mScreenY, -1, -1);
            SPUtil.share("fun_float_position", mScreenX + "|" + mScreenY);
            mes.what = POSITIONLEFT;
            mPosition = POSITIONLEFT;
        } else {
            mScreenX = screenWidth;
            mFloatLayout.getContentView().measure(0, 0);
            int mFloatViewHeight = mFloatLayout.getContentView().getHeight();
            int rightX = mScreenX - mFloatViewHeight;
            mFloatLayout.update(rightX, mScreenY, -1, -1);
            SPUtil.share("fun_float_position", rightX + "|" + mScreenY);
            mes.what = POSITIONRIGHT;
            mPosition = POSITIONRIGHT;
        }
        return mes;
    }

    public void isFloatHint(boolean flag, int what) {
        if (mHander != null) {
            Message msg = mHander.obtainMessage();
            msg.obj = flag;
            msg.what = what;
            mHander.sendMessage(msg);
        }
    }

    public void isStartTimer(boolean isStart) {
        mIsStartTimer = isStart;
    }

    private boolean isNotMove = true;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mIsFloatSmall) {
                    Message msg = mHander.obtainMessage();
                    msg.what = Constants.HANDLER_FLOAT_SMALL;
                    msg.obj = false;
                    mHander.sendMessage(msg);
                    mIsSendMsg = false;
                    return true;
                }
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsStartTimer) {
                    Message msg = mHander.obtainMessage();
                    msg.what = Constants.HANDLER_FLOAT_MOVE;
                    mHander.sendMessage(msg);
                    mIsStartTimer = false;
                }
                if (!mIsSendMsg) return false;
                if (mIsPopShow) return false;
                if (isRecodePosition) {
                    if (lastX != 0 && mScreenX == 0 && mPosition == POSITIONRIGHT) {
                        if (recodeX != 0) {
                        mScreenX = recodeX;
                        recodeX = 0;
                        }
                    } if (lastY != 0 && mScreenY == 0) {
                        if (recodeY != 0) {
                            mScreenY = recodeY;
                            recodeY = 0;
                        }
                    }
                }
                dx = mScreenX + (int) event.getRawX() - lastX;
                dy = mScreenY + (int) event.getRawY() - lastY;

                if (Build.VERSION.SDK_INT >= 24) {
                    mFloatLayout.getContentView().measure(0, 0);
                    int mFloatViewHeight = mFloatLayout.getContentView().getHeight();
                    if (screenWidth > screenHeight) {
                        if (dx > screenWidth - mFloatViewHeight) {
                            dx = screenWidth - mFloatViewHeight;
                        }
                    } else {
                        if (dy > screenHeight - mFloatViewHeight) {
                            dy = screenHeight - mFloatViewHeight;
                        }
                    }
                }
                mFloatLayout.update(dx, dy, -1, -1);
                isNotMove = false;
                break;
            case MotionEvent.ACTION_UP:
                mIsSendMsg = true;
                if (!isNotMove) mScreenY = dy;
                Message msg = floatViewToGo(view, event,mHander.obtainMessage());

                if (Math.abs((int) event.getRawX() - lastX) < 10 && Math.abs((int)event.getRawY() - lastY) < 10) {
                    msg.obj = false;
                    mHander.sendMessage(msg);
                    return false;
                }
                msg.obj = true;
                mHander.sendMessage(msg);
                return true;
        }

        return false;
    }


    public void onDestory() {
        lastX = 0;
        lastY = 0;
        dx = 0;
        dy = 0;
        mScreenX = 0;
        mScreenY = 0;
        mPosition = POSITIONLEFT;
        mContext = null;
    }

}
