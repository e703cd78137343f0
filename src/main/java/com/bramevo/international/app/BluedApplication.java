package com.bramevo.international.app;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.init.InitTaskManager;
import com.bramevo.android.similarity.BluedSimilarity;
import com.bramevo.android.similarity_operation_provider.OpenPageOperProvider;
import com.bramevo.android.similarity_operation_provider.PageLifecycleProvider;
import com.bramevo.android.similarity_operation_provider.StringResourceProvider;
import com.bramevo.android.similarity_operation_provider.UserInfoProvider;
import com.bramevo.international.ui.welcome.InitTasksBuilder;
import com.ishumei.smantifraud.SmAntiFraud;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: sets up AppInfo and the activity lifecycle tracking, then runs the start
 * tasks of InitTasksBuilder.
 */
public class BluedApplication extends Application {

    /**
     * Set by the "initShumengDevicesId" start task; sent as the device DNA.
     */
    public static String shumengDeviceId;
    public static BluedAppHandoverListener appHandoverListener;

    /**
     * Activities of a flow that HomeArgumentHelper.goHome closes together.
     */
    private static final List<Activity> flowActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        AppInfo.init(this, new Handler(Looper.getMainLooper()));
        // Named in full: Application.ActivityLifecycleCallbacks would hide the import.
        new com.bramevo.android.core.ui.ActivityLifecycleCallbacks(this);
        BluedSimilarity.init(new OpenPageOperProvider(), new PageLifecycleProvider(), new StringResourceProvider(), new UserInfoProvider());
        InitTaskManager.start(this, new InitTasksBuilder());
    }

    public static void addActivity(Activity activity) {
        if (activity != null && !flowActivities.contains(activity)) {
            flowActivities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        flowActivities.remove(activity);
    }

    public static void finishAddedActivities() {
        for (Activity activity : new ArrayList<>(flowActivities)) {
            activity.finish();
        }
        flowActivities.clear();
    }

    public static String getSmid() {
        return SmAntiFraud.getDeviceId();
    }

    public static String getDeviceDna() {
        return shumengDeviceId;
    }
}
