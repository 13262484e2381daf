package com.pelrenor.mobile.http.common.util;

import com.pelrenor.mobile.http.x;

public class DensityUtil {

    /**
     * dp to pixels on the screen of the application kept by x.Ext.init.
     */
    public static int dip2px(float dpValue) {
        float density = x.app().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.625 is
        // 26.25, plus 0.5 is 26.75, so 26.
        return (int) (dpValue * density + 0.5f);
    }
}
