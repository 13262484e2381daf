package com.pelrenor.mobile.oversea.crashlytics;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseCrashlyticsManage {

    public static void setVersion(){
        FirebaseCrashlytics.getInstance().setCustomKey("version", "3.5.1");
    }

    public static void setUserId(String userId){
        FirebaseCrashlytics.getInstance().setUserId(userId);
    }
}
