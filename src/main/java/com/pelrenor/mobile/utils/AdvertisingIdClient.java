package com.pelrenor.mobile.utils;

import android.content.Context;

/**
 * 向 Google Play 服务查询广告 ID
 */
public class AdvertisingIdClient {

    /**
     * Asks Google Play services for the advertising id and keeps it in SPUtil under
     * FUN_GOOGLE_ADVERTISING_ID. Blocks, so it must not run on the main thread; throws where Google
     * Play services are missing or do not answer.
     */
    public static String getGoogleAdId(Context context) throws Exception {
        // Looked up before SPUtil.share, so a failed lookup throws and leaves any stored id as it
        // was.
        String id = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        SPUtil.share("FUN_GOOGLE_ADVERTISING_ID", id);
        return id;
    }
}
