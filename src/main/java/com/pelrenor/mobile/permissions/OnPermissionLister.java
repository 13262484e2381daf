/*
 * Receives granted or denied permission lists, plus a bare activity-result notice.
 */
package com.pelrenor.mobile.permissions;

import java.util.List;

/**
 * 权限回调
 */
public interface OnPermissionLister {
    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);

    void onActivityResult();
}
