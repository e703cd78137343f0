package com.bramevo.android.core.init;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;

/**
 * Runs the app's start tasks. All tasks run here on the calling thread, in list order, so
 * blocking and priority make no difference; a task that throws is logged and the next one runs.
 */
public class InitTaskManager {

    public interface OnTaskListBuilder {
        void buildTaskList(Application application, ArrayList<InitTask> tasks);
    }

    private static volatile boolean initFinished = false;

    public static void start(Application application, OnTaskListBuilder builder) {
        ArrayList<InitTask> tasks = new ArrayList<>();
        builder.buildTaskList(application, tasks);
        for (InitTask task : tasks) {
            try {
                task.execute();
            } catch (Throwable t) {
                Log.e("InitTaskManager", "init task " + task.getName() + " failed", t);
            }
        }
        initFinished = true;
    }

    public static boolean isInitFinished() {
        return initFinished;
    }
}
