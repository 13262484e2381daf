package com.pelrenor.mobile.http;

import android.app.Application;

/**
 * Entry of the http layer: keeps the application it works for.
 */
public final class x {

    private x() {
    }

    public static Application app() {
        // Null until Ext.init has run, so DensityUtil.dip2px and other callers need init first.
        return Ext.app;
    }

    public static class Ext {
        private static Application app;

        private Ext() {
        }

        public static void init(Application app) {
            Ext.app = app;
        }
    }
}
