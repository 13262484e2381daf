package com.dorratia;

import android.app.Application;
import android.content.Context;

import com.pelrenor.mobile.base.FunSDK;

/**
 * Base application of the game: runs the channel SDK's application hooks, which
 * FunConnectSDK.initSDK needs before it can init.
 */
public class DorratiaApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // super.attachBaseContext runs first, so this application already has its base context
        // when the SDK's hook receives it.
        FunSDK.getInstance().onAppAttachBaseContext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FunSDK.getInstance().onAppCreate(this);
    }
}
