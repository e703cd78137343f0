/*
 * Checks runtime permissions against the application context and reports the outcome through
 * PermissionCallbacks. If every permission is already held, the granted callback runs at once. If
 * some are missing and the context is a FragmentActivity, a RequestFragment is added; it asks for
 * the missing permissions and reports the answer. With any other context, the missing permissions
 * are reported denied. The static requestingPermission flag is set while a fragment's request is
 * pending and cleared when its answer arrives.
 */
package com.bramevo.android.similarity.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.bramevo.android.core.AppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks runtime permissions and asks for the missing ones. The answer comes back through
 * PermissionCallbacks; without an activity to ask from, missing permissions count as denied.
 */
public class PermissionHelper {

    /** True while the system permission dialog is up (it is then the top activity). */
    public static boolean requestingPermission;

    /**
     * Used as the code when the fragment requests permissions and for the callbacks check() makes
     * directly; the fragment passes its incoming request code on.
     */
    private static final int REQUEST_CODE = 0x70;

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * Checks against the application context from AppInfo, so it works without any activity.
     */
    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(AppInfo.getAppContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void checkLocationPermission(Context context, PermissionCallbacks callbacks) {
        check(context, callbacks, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void checkCamera(Context context, PermissionCallbacks callbacks) {
        check(context, callbacks, Manifest.permission.CAMERA);
    }

    /**
     * On the granted path, every permission asked is reported. The fragment asks only for the
     * missing ones. With fine location held and coarse missing, only coarse is requested, and a
     * grant reports just [coarse].
     */
    private static void check(Context context, PermissionCallbacks callbacks, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callbacks.onPermissionsGranted(REQUEST_CODE, Arrays.asList(permissions));
        } else if (context instanceof FragmentActivity) {
            RequestFragment fragment = new RequestFragment();
            fragment.callbacks = callbacks;
            fragment.permissions = missing.toArray(new String[0]);
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .add(fragment, "permission_request").commitAllowingStateLoss();
        } else {
            callbacks.onPermissionsDenied(REQUEST_CODE, missing);
        }
    }

    /** A view-less fragment that asks for the permissions and receives the answer. */
    public static class RequestFragment extends Fragment {

        /**
         * Both fields are set by check() before the fragment is added. A fragment built any other
         * way has them null, so onCreate makes no request and the result handler returns before
         * reporting.
         */
        PermissionCallbacks callbacks;
        String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                return;
            }
            requestingPermission = true;
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] results) {
            // Cleared whatever the answer is, before anything can return early.
            requestingPermission = false;
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < perms.length; i++) {
                (results[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(perms[i]);
            }
            // The fragment removes itself as soon as an answer arrives, even when no callbacks are
            // attached.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callbacks == null) {
                return;
            }
            // An empty perms array carries no per-permission answer, so every permission that was
            // asked is reported denied.
            if (perms.length == 0) {
                denied.addAll(Arrays.asList(permissions));
            }
            // If even one permission is denied, only the denied list is passed on, and the granted
            // ones are not reported.
            if (denied.isEmpty()) {
                callbacks.onPermissionsGranted(requestCode, granted);
            } else {
                callbacks.onPermissionsDenied(requestCode, denied);
            }
        }
    }
}
