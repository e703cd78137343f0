/*
 * Static checks on app state: whether the app is in the foreground with the screen on, whether an
 * Activity or Fragment is still usable, whether an Intent has a matching activity, whether a list
 * is empty, and a hashed device identifier. Each call reads current system, preference or AppInfo
 * state. getDeviceUuid also stores a random fallback id in preferences, so later runs reuse it.
 */
package com.bramevo.international.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.utils.Md5;
import com.bramevo.android.similarity.utils.AesCrypto;
import com.bramevo.android.similarity.utils.PermissionHelper;

import java.util.List;
import java.util.UUID;

public class Methods {

    /**
     * Returns true only when the screen is on and this package's process has foreground
     * importance. While PermissionHelper.requestingPermission is set, that process check is
     * enough. Otherwise the top activity of the most recent task must also belong to this package.
     * A null process list gives false.
     */
    public static boolean isAppInForeground(Context context) {
        PowerManager powerManger = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        if (!powerManger.isScreenOn()) {
            return false;
        }

        String packageName = context.getPackageName();
        ActivityManager activityManger = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManger
                .getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // 进程在前台
                if (!PermissionHelper.requestingPermission) {
                    List<ActivityManager.RunningTaskInfo> runningTask = activityManger
                            .getRunningTasks(1);
                    if (!runningTask.isEmpty()) {
                        ComponentName topActivity = runningTask.get(0).topActivity;
                        if (topActivity != null
                                && topActivity.getPackageName().equals(packageName)) {
                            return true;
                        }
                    }
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The check covers only null and isFinishing, so an activity that is destroyed but not
     * finishing still counts as alive.
     */
    public static boolean isActivityAlive(Activity activity){
        if (activity != null && activity != null && !activity.isFinishing()) {
            return true;
        }
        return false;
    }
    /**
     * A fragment counts only when it is added and its host activity passes isActivityAlive.
     */
    public static boolean isFragmentAlive(Fragment fragment){
        if (fragment != null && fragment.isAdded()) {
            return isActivityAlive(fragment.getActivity());
        }
        return false;
    }

    /**
     * MATCH_DEFAULT_ONLY limits matches to activities that accept CATEGORY_DEFAULT, the set
     * startActivity uses for an implicit intent. A null or empty list means no such activity.
     */
    public static boolean isIntentResolvable(Intent intent) {
        PackageManager pckMan = AppInfo.getAppContext().getPackageManager();
        List<ResolveInfo> reInfo = pckMan.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (reInfo == null || reInfo.size() <= 0) {
            return false;
        }
        return true;
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * When AppInfo.imei and AppInfo.mac are both empty, it uses a random 32-character UUID stored under
     * "uuid", so the value stays the same across runs. Otherwise it joins the two values. The
     * result is a hash followed by the hash of that hash. If hashing throws, the unhashed value is
     * returned instead.
     */
    public static String getDeviceUuid() {
        String uuid = null;
        if (TextUtils.isEmpty(AppInfo.imei) && TextUtils.isEmpty(AppInfo.mac)) {
            uuid = BluedPreferences.getPreferences().getString("uuid", null);
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString().replaceAll("-", "");
                BluedPreferences.getPreferences().edit().putString("uuid", uuid).apply();
            }
        } else {
            // This is plain string concatenation, so a null part adds the text "null" and an empty
            // part adds nothing.
            uuid = AppInfo.imei + AppInfo.mac;
        }
        try {
            // Both Md5.encode calls take AesCrypto.KEY as their second argument. The id is the
            // first result followed by the encoding of that result.
            String hashed = Md5.encode(uuid, AesCrypto.KEY);
            uuid = hashed + Md5.encode(hashed, AesCrypto.KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }
}
