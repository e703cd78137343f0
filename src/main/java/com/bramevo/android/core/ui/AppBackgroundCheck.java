/*
 * Debounces foreground and background detection. A start cancels any pending check and reports
 * foreground immediately. A stop posts this runnable to the UI handler, which asks CommonTools
 * whether the app is still in front. If it still is on the first run, the runnable retries once
 * after 3000 ms.
 */
package com.bramevo.android.core.ui;

import android.app.Activity;
import android.content.Context;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.similarity.utils.CommonTools;

public class AppBackgroundCheck implements Runnable {

    private Context appContext;

    private AppBackgroundCallback callback;

    private boolean initialCheck = true;

    public AppBackgroundCheck(Context context, AppBackgroundCallback callback) {
        // Only the application context is kept, so a checker that outlives an activity does not
        // hold that activity.
        this.appContext = context.getApplicationContext();
        this.callback = callback;
    }

    public void onActivityStarted(Activity activity) {
        // 取消线程执行
        AppInfo.getUIHandler().removeCallbacks(this);
        callback.onForeground(activity);
    }

    public void onActivityStopped(Activity activity) {
        // 取消线程执行
        AppInfo.getUIHandler().removeCallbacks(this);
        // Reset on each stop, so every stop gets exactly one delayed retry.
        initialCheck = true;
        AppInfo.getUIHandler().post(this);
    }

    @Override
    public void run() {
        if (!CommonTools.isAppForeground(appContext)) {
            callback.onBackground();
        } else {
            // 第一次检测时仍在前台，则 3s 后再检测一次
            if (initialCheck) {
                initialCheck = false;
                // On the retry initialCheck is false. If the app is still in front then, nothing
                // more is scheduled and onBackground is not called.
                AppInfo.getUIHandler().postDelayed(this, 3000L);
            }
        }
    }

    public interface AppBackgroundCallback {
        void onForeground(Activity top);

        void onBackground();
    }
}
