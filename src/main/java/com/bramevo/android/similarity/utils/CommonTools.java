/*
 * Static helpers for Android state checks, lenient number parsing and reading streams as text or
 * JSON. rnBundleFiles is filled once when the class loads, by scanning the app's RNBundle asset
 * folder. AppInfo must therefore already hold the application context by the first use of any
 * member. The parsing and reading helpers report failure with a fallback value (0, null or partial
 * text) instead of throwing.
 */
package com.bramevo.android.similarity.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.bramevo.android.core.AppInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommonTools {

    /**
     * Any exception during the scan is caught inside loadRnBundles, leaving the map with whatever
     * entries were added before it.
     */
    public static Map<String, String> rnBundleFiles = loadRnBundles();

    /**
     * True when at least one activity matches the intent under MATCH_DEFAULT_ONLY, so callers can
     * check before starting it.
     */
    public static boolean isIntentResolvable(Intent intent) {
        PackageManager pm = AppInfo.getAppContext().getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return (activities != null && activities.size() > 0);
    }

    /**
     * Requires the fragment to be attached and its host activity to be non-null and not finishing.
     */
    public static boolean isFragmentActive(Fragment fragment) {
        if (fragment != null && fragment.isAdded()) {
            Activity ac = fragment.getActivity();
            if (isActivityAlive(ac)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isActivityAlive(Activity activity) {
        if (activity != null) {
            if (activity != null && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Three checks must all pass: the screen is on, this package's process has foreground
     * importance, and the top activity of the single most recent task belongs to this package. A
     * null process list also yields false.
     */
    public static boolean isAppForeground(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isScreenOn()) {
            return false;
        } else {
            String packageName = context.getPackageName();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.processName.equals(packageName))
                        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
                            if (!runningTasks.isEmpty()) {
                                ComponentName topActivity = runningTasks.get(0).topActivity;
                                if (topActivity != null && topActivity.getPackageName().equals(packageName)) {
                                    return true;
                                }
                            }
                        }
                }
                return false;
            }
            return false;
        }
    }

    /**
     * Returns 0 for null, empty or non-numeric text, e.g. "12a" gives 0 after the stack trace is
     * printed; parseLongQuietly does the same without printing.
     */
    public static long parseLong(String idString) {
        long feedId = 0;
        try {
            feedId = Long.valueOf(idString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return feedId;
    }

    /**
     * Returns null if reading fails or the text is not a JSON object, including empty input.
     */
    public static JSONObject readJsonObject(InputStream stream) {
        JSONObject jsonObj = null;
        try {
            String json = readStream(stream);
            jsonObj = new JSONObject(json.trim());
        } catch (Exception e) {
        }
        return jsonObj;
    }

    /**
     * Every line is re-terminated with \n, so "a\r\nb" becomes "a\nb\n". On an IOException the
     * text read so far is returned.
     */
    public static String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {

            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String str = "";
            while ((str = reader.readLine()) != null) {
                builder.append(str + "\n");
            }
        } catch (IOException e) {
            System.gc();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
        return builder.toString();
    }

    /**
     * Only the live subfolder is read. A file qualifies when its name, split on underscores, has
     * at least three parts and the third is exactly bundle. For example, live_v1_bundle matches,
     * while live_v1_bundle.js does not because its third part is bundle.js. Each match is stored
     * under the key live, so the last matching file in listing order wins.
     */
    private static Map<String, String> loadRnBundles() {
        Map<String, String> bundles_files = new ArrayMap<>();
        try {
            String[] files = AppInfo.getAppContext().getAssets().list("RNBundle");
            if (files.length > 0) {
                for (String single_file : files) {
                    String[] bundle_files = AppInfo.getAppContext().getAssets().list("RNBundle/" + single_file);
                    if (bundle_files.length > 0) {
                        //遍历对应的文件夹如live
                        if (TextUtils.equals("live", single_file)) {
                            for (String live_file : bundle_files) {
                                String[] suffix = live_file.split("_");
                                if (suffix.length >= 3) {
                                    String name = suffix[2];
                                    if (TextUtils.equals("bundle", name)) {
                                        bundles_files.put("live", live_file);
                                        Log.i("RN", "bundle_files :" + live_file);
                                    }
                                }
                            }
                        }
                    } else {
                        Log.i("RN", single_file + " dir not exist");
                    }
                }
            } else {
                Log.i("RN", "RNBundle dir not exist");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundles_files;
    }
    /**
     * 静默关闭流
     */
    public static void closeQuietly(Reader reader) {
        // A null reader is skipped, and a close failure is printed, not thrown.
        try {
            if (reader != null)
                reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long parseLongQuietly(String idString){
        long feedId=0l;
        try {
            feedId=Long.valueOf(idString);
        } catch (Exception ignored){

        }
        return feedId;
    }



}
