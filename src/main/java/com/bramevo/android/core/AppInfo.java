package com.bramevo.android.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.bramevo.android.core.ui.UIPageCallback;

/**
 * Global app state: the application context, the UI thread handler, screen size and the device
 * and channel values sent with requests. {@link #init} fills it when the application starts.
 */
public class AppInfo {

    /**
     * Told when the app as a whole comes to the foreground or goes to the background.
     */
    public interface AppHandoverListener {
        void onForeground(Activity top);

        void onBackground();
    }

    /**
     * Page resume/pause tracker for fragments.
     */
    public interface PageTracker {
        void onPageResume(String pageName);

        void onPagePause(String pageName);
    }

    public static int screenWidth;
    public static int screenHeight;
    /** The smaller screen side: the width the screen has when held upright. */
    public static int screenWidthForPortrait;
    public static float density;
    public static String packageName;
    public static String userAgent;
    public static String channel;
    public static String imei;
    /** Apps cannot read the MAC address since Android 6, so it stays empty. */
    public static String mac = "";

    private static Context appContext;
    private static Handler uiHandler;
    private static UIPageCallback uiPageCallback;
    private static AppHandoverListener appHandoverListener;
    private static boolean foreground;

    /**
     * Called once from Application.onCreate; uiHandler must run on the main looper.
     */
    public static void init(Application application, Handler handler) {
        appContext = application;
        uiHandler = handler;
        packageName = application.getPackageName();
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenWidthForPortrait = Math.min(screenWidth, screenHeight);
        density = metrics.density;
        String versionName = "";
        try {
            versionName = application.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        userAgent = packageName + "/" + versionName + " (Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + ")";
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Handler getUIHandler() {
        return uiHandler;
    }

    public static void setChannel(String value) {
        channel = value;
    }

    public static void setImei(String value) {
        imei = value;
    }

    /**
     * This is the international edition; the China edition's player is never chosen.
     */
    public static boolean isChinaEdition() {
        return false;
    }

    /**
     * Apps targeting Android 8 or later must post notifications on a channel.
     */
    public static boolean useNotificationChannel() {
        return appContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O;
    }

    public static UIPageCallback getUIPageCallback() {
        return uiPageCallback;
    }

    public static void setUIPageCallback(UIPageCallback callback) {
        uiPageCallback = callback;
    }

    /**
     * No tracker is installed in this build, so this returns null and fragments skip it.
     */
    public static PageTracker getPageTracker() {
        return null;
    }

    public static void setAppHandoverListener(AppHandoverListener listener) {
        appHandoverListener = listener;
    }

    public static void onActivityCreate(Activity activity) {
        if (uiPageCallback != null) {
            uiPageCallback.onAttach(activity);
        }
    }

    /**
     * Called on every activity start; the listener hears only the change from background.
     */
    public static void onForeground(Activity top) {
        if (!foreground) {
            foreground = true;
            if (appHandoverListener != null) {
                appHandoverListener.onForeground(top);
            }
        }
    }

    public static void onBackground() {
        if (foreground) {
            foreground = false;
            if (appHandoverListener != null) {
                appHandoverListener.onBackground();
            }
        }
    }
}
