/*
 * beginRequest stores the permission list in the fragment's arguments and the callback in a field,
 * then adds the fragment without a view. The first onResume starts the request. When
 * NOTIFICATION_SERVICE is asked for and is off, Permissions opens the settings page and later
 * calls onActivityResult here, which moves on to the runtime permissions; otherwise those are
 * asked for at once. The runtime result, or an empty runtime list, leads to finishRequest.
 * finishRequest re-checks the whole list, reports through the interceptor of Permissions and
 * removes the fragment.
 */
package com.pelrenor.mobile.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Invisible fragment that runs one permission request on its activity and removes itself when
 * the result is known: first the notification settings page if needed, then the runtime
 * permissions.
 */
public final class PermissionFragment extends Fragment implements OnPermissionLister {

    private static final String REQUEST_PERMISSIONS = "request_permissions";

    private OnPermissionCallback mCallback;
    /**
     * onResume fires again on return from the settings page or the system permission dialog, and
     * this flag keeps the request from starting a second time.
     */
    private boolean mRequested;

    public static void beginRequest(Activity activity, ArrayList<String> permissions, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(REQUEST_PERMISSIONS, permissions);
        fragment.setArguments(bundle);
        // kept across a configuration change, so the callback still gets the result
        fragment.setRetainInstance(true);
        fragment.mCallback = callback;
        // commitAllowingStateLoss lets the fragment be added even after the activity has saved its
        // state.
        activity.getFragmentManager().beginTransaction().add(fragment, fragment.toString()).commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRequested) {
            return;
        }
        mRequested = true;
        if (getPermissions().contains(Permissions.NOTIFICATION_SERVICE)
                && !Permissions.isGranted(getActivity(), Permissions.NOTIFICATION_SERVICE)) {
            Permissions.startNotificationSetting(getActivity(), this);
        } else {
            requestRuntimePermissions();
        }
    }

    private ArrayList<String> getPermissions() {
        return getArguments().getStringArrayList(REQUEST_PERMISSIONS);
    }

    private void requestRuntimePermissions() {
        List<String> runtime = new ArrayList<>();
        // Skips NOTIFICATION_SERVICE and anything already granted; e.g. asking only for
        // NOTIFICATION_SERVICE leaves the list empty and finishes at once.
        for (String permission : getPermissions()) {
            if (!Permissions.NOTIFICATION_SERVICE.equals(permission)
                    && !Permissions.isGranted(getActivity(), permission)) {
                runtime.add(permission);
            }
        }
        if (runtime.isEmpty()) {
            finishRequest();
        } else {
            requestPermissions(runtime.toArray(new String[0]), Permissions.REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is not read, because finishRequest re-checks every permission itself,
        // notification included.
        if (requestCode == Permissions.REQUEST_CODE) {
            finishRequest();
        }
    }

    /**
     * Back from the notification settings page.
     */
    @Override
    public void onActivityResult() {
        // requestRuntimePermissions needs the fragment still attached for getActivity and
        // requestPermissions, so a return to a detached fragment is ignored.
        if (isAdded()) {
            requestRuntimePermissions();
        }
    }

    private void finishRequest() {
        Activity activity = getActivity();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : getPermissions()) {
            if (Permissions.isGranted(activity, permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
                // denied and no rationale to show: the user ticked "don't ask again"
                if (!Permissions.NOTIFICATION_SERVICE.equals(permission)
                        && !activity.shouldShowRequestPermissionRationale(permission)) {
                    never = true;
                }
            }
        }
        // NOTIFICATION_SERVICE never sets never. e.g. with CAMERA granted and notifications still
        // off, this reports onGranted([CAMERA], false) and then onDenied([NOTIFICATION_SERVICE],
        // false).
        if (denied.isEmpty()) {
            onGranted(granted, true);
        } else {
            if (!granted.isEmpty()) {
                onGranted(granted, false);
            }
            onDenied(denied, never);
        }
        // Removed only after reporting, so getActivity is still valid inside the interceptor
        // calls.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        Permissions.getInterceptor().grantedPermissions(getActivity(), mCallback, permissions, all);
    }

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        Permissions.getInterceptor().deniedPermissions(getActivity(), mCallback, permissions, never);
    }
}
