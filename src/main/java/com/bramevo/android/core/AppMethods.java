package com.bramevo.android.core;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * App-wide helpers: toasts, dp conversion, device id check, app folders and file copy.
 */
public class AppMethods {

    /** The toast on screen, so a new one can replace it. */
    private static Toast currentToast;

    public static void showToast(int resId) {
        showToast(AppInfo.getAppContext().getString(resId));
    }

    public static void showToast(CharSequence text) {
        showToast(text, true, true);
    }

    public static void showToast(int resId, boolean replaceShowing, boolean shortDuration) {
        showToast(AppInfo.getAppContext().getString(resId), replaceShowing, shortDuration);
    }

    /**
     * Shows the text on the UI thread. replaceShowing cancels the toast on screen first;
     * otherwise the new one queues behind it.
     */
    public static void showToast(final CharSequence text, final boolean replaceShowing, final boolean shortDuration) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                if (replaceShowing && currentToast != null) {
                    currentToast.cancel();
                }
                currentToast = Toast.makeText(AppInfo.getAppContext(), text,
                        shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
                currentToast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            AppInfo.getUIHandler().post(show);
        }
    }

    public static int dip2px(float dp) {
        return (int) (dp * AppInfo.getAppContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Rejects empty ids and the placeholders devices give when they have none (all zeros,
     * "unknown").
     */
    public static boolean isValidDeviceId(String deviceId) {
        return !TextUtils.isEmpty(deviceId) && !deviceId.matches("0+")
                && !"unknown".equalsIgnoreCase(deviceId);
    }

    /**
     * The app language as "language-country" in lower case, e.g. "en-us" or "zh-cn".
     */
    public static String getLanguage() {
        Locale locale = BlueAppLocal.getDefault();
        String language = locale.getLanguage();
        if (!TextUtils.isEmpty(locale.getCountry())) {
            language += "-" + locale.getCountry();
        }
        return language.toLowerCase(Locale.US);
    }

    /**
     * A folder of the app's own storage for the given name; it is created if missing.
     */
    public static String getStoragePath(String name) {
        File dir = new File(AppInfo.getAppContext().getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * A folder of the app's cache for the given name; it is created if missing.
     */
    public static String getCacheDir(String name) {
        File dir = new File(AppInfo.getAppContext().getCacheDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Copies src over dst, creating dst's folder; false if src is missing or the copy fails.
     */
    public static boolean copyFile(String src, String dst) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dst) || !new File(src).isFile()) {
            return false;
        }
        File dstFile = new File(dst);
        if (dstFile.getParentFile() != null) {
            dstFile.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dstFile)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
