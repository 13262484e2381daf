package com.pelrenor.mobile.permissions;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * PermissionInterceptor 当前的拦截器的
 */
public interface IPermissionInterceptor {
    /**
     * 申请权限
     *
     * @param activity    activity or fragment
     * @param callback    成功的回调方法
     * @param permissions 需要请求的权限
     */
    default void requestPermissions(Activity activity,
                                    OnPermissionCallback callback,
                                    List<String> permissions) {
        // Hooks around a permission request. The list is copied, so the fragment does not hold the
        // caller's list.
        PermissionFragment.beginRequest(activity, new ArrayList<>(permissions), callback);
    }

    /**
     * 申请权限成功回调
     *
     * @param activity    activity or fragment
     * @param callback    成功的回调方法
     * @param permissions 需要请求的权限
     * @param all         是否所有的权限都允许了
     */
    default void grantedPermissions(Activity activity,
                                    OnPermissionCallback callback,
                                    List<String> permissions,
                                    boolean all) {
        // By default the result is forwarded unchanged; override to act before or instead of the
        // callback.
        callback.onGranted(permissions, all);
    }

    /**
     * 申请权限被拒绝回调
     *
     * @param activity    activity or fragment
     * @param callback    成功的回调方法
     * @param permissions 需要请求的权限
     * @param never       是否有某些权限被拒绝并且勾选不再询问了
     */
    default void deniedPermissions(Activity activity,
                                   OnPermissionCallback callback,
                                   List<String> permissions,
                                   boolean never) {
        callback.onDenied(permissions, never);
    }
}
