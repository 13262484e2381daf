/*
 * Tags Firebase Crashlytics reports with the SDK's version as a custom key and with the signed-in
 * user's id.
 */
package com.pelrenor.mobile.oversea.crashlytics;

import com.pelrenor.mobile.base.Constants;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseCrashlyticsManage {

    public static void setVersion(){
        FirebaseCrashlytics.getInstance().setCustomKey("version", Constants.VERSION);
    }

    public static void setUserId(String userId){
        FirebaseCrashlytics.getInstance().setUserId(userId);
    }
}
