package com.pelrenor.mobile.permissions;

import java.util.List;

/**
 * 权限回调
 */
public interface OnPermissionCallback {

    /**
     * 权限申请成功
     *
     * @param permissions 已经授权的权限
     * @param all         是否获取所有的权限
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * 权限被拒绝
     *
     * @param permissions 被拒绝的权限
     * @param never       是否有权限被永久拒绝
     */
    default void onDenied(List<String> permissions, boolean never) {

    }
}
