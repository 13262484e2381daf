package com.pelrenor.mobile.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 权限申请入口：Permissions.with(context).permission(..).request(callback)
 *
 * "android.permission.NOTIFICATION_SERVICE" is the app's notification switch rather than a runtime
 * permission: it is granted in the system's notification settings page, whose result comes back
 * through {@link #onActivityResult}.
 */
public final class Permissions {

    /** 通知栏权限 */
    public static final String NOTIFICATION_SERVICE = "android.permission.NOTIFICATION_SERVICE";

    /** Request code of the settings page and of the runtime permission request. */
    static final int REQUEST_CODE = 1025;

    /**
     * No overrides, so every step uses IPermissionInterceptor's own default methods.
     */
    private static final IPermissionInterceptor sInterceptor = new IPermissionInterceptor() {
    };

    /** The request waiting for the settings page to return. */
    private static OnPermissionLister sSettingLister;

    private final Context mContext;
    private final List<String> mPermissions = new ArrayList<>();

    private Permissions(Context context) {
        mContext = context;
    }

    public static Permissions with(Context context) {
        return new Permissions(context);
    }

    public Permissions permission(String... permissions) {
        for (String permission : permissions) {
            // Duplicates are dropped and the order of first mention is kept.
            if (!mPermissions.contains(permission)) {
                mPermissions.add(permission);
            }
        }
        return this;
    }

    /**
     * Reports at once when everything is granted; otherwise asks through a PermissionFragment on
     * the context's activity. A runtime permission missing from the manifest throws
     * ManifestRegisterException.
     */
    public void request(OnPermissionCallback callback) {
        // Throws IllegalArgumentException before any check when the context does not lead to an
        // activity.
        Activity activity = findActivity(mContext);
        // An empty permission list counts as granted and is reported as all granted.
        if (isGranted(mContext, mPermissions.toArray(new String[0]))) {
            sInterceptor.grantedPermissions(activity, callback, mPermissions, true);
            return;
        }
        // The manifest is only checked when something still has to be asked.
        checkManifest(mContext, mPermissions);
        sInterceptor.requestPermissions(activity, callback, mPermissions);
    }

    /**
     * True when every permission given is granted.
     */
    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (NOTIFICATION_SERVICE.equals(permission)) {
                // The notification switch is read from NotificationManagerCompat, since
                // checkSelfPermission does not know this name.
                if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                    return false;
                }
            } else if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Forwarded from the host activity; only the settings page opened by a request is handled.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && sSettingLister != null) {
            OnPermissionLister lister = sSettingLister;
            // Cleared before the call, so one return from settings reaches the lister only once.
            sSettingLister = null;
            lister.onActivityResult();
        }
    }

    static IPermissionInterceptor getInterceptor() {
        return sInterceptor;
    }

    /**
     * Opens this app's notification settings; the lister hears when the user comes back.
     */
    static void startNotificationSetting(Activity activity, OnPermissionLister lister) {
        Intent intent;
        // Android O and later open the app's notification page. Older versions open the app
        // details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
        }
        sSettingLister = lister;
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private static void checkManifest(Context context, List<String> permissions) {
        String[] registered;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            registered = info.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is treated as a manifest with no permissions.
            registered = null;
        }
        List<String> registeredList = registered == null
                ? Collections.<String>emptyList() : Arrays.asList(registered);
        for (String permission : permissions) {
            if (NOTIFICATION_SERVICE.equals(permission)) {
                continue;
            }
            // An empty manifest list throws without a permission name, but only when a runtime
            // permission is asked.
            if (registeredList.isEmpty()) {
                throw new ManifestRegisterException();
            }
            if (!registeredList.contains(permission)) {
                throw new ManifestRegisterException(permission);
            }
        }
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an activity is found. An application context ends
        // the loop and throws.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalArgumentException("The context must belong to an activity");
    }
}
