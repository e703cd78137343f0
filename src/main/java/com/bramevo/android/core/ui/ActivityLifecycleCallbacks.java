/*
 * Registers itself with the Application when constructed and routes activity lifecycle events.
 * Creation and destruction keep ActivityStack in step, and each resume notifies
 * RecyclingImageLoader. Start and stop feed AppBackgroundCheck, which reports foreground and
 * background switches back through the callback built here, and that callback forwards them to
 * AppInfo. Every instance registers again, so a second instance would push and remove each
 * activity twice.
 */
package com.bramevo.android.core.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.imagecache.RecyclingImageLoader;

public class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Field initializers run before the constructor body, so this callback already exists when
     * AppBackgroundCheck receives it.
     */
    private final AppBackgroundCheck.AppBackgroundCallback backgroundCallback = createBackgroundCallback();
    private final AppBackgroundCheck backgroundCheck;

    public ActivityLifecycleCallbacks(Application application) {
        backgroundCheck = new AppBackgroundCheck(application, backgroundCallback);
        // Registration comes after backgroundCheck is assigned, so the checker is set before any
        // lifecycle callback can arrive.
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // 管理 Activity 堆栈
        ActivityStack.getInstance().push(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // 检测当前 app 是否在前台
        backgroundCheck.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Every activity resume tells the image loader that the UI is in front again.
        RecyclingImageLoader.onUiResumed();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // 检测当前 app 是否在前台
        backgroundCheck.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // 管理 Activity 堆栈
        ActivityStack.getInstance().remove(activity);
    }

    private AppBackgroundCheck.AppBackgroundCallback createBackgroundCallback() {
        return new AppBackgroundCheck.AppBackgroundCallback() {
            @Override
            public void onForeground(Activity top) {
                // 切换到前台
                AppInfo.onForeground(top);
            }

            @Override
            public void onBackground() {
                // 切换到后台
                AppInfo.onBackground();
            }
        };
    }
}
