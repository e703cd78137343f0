/*
 * Keeps one process-wide list of created, not-yet-destroyed activities in creation order.
 * ActivityLifecycleCallbacks fills and empties it. finishOtherActivities finishes every activity
 * except one instance of a given class.
 */
package com.bramevo.android.core.ui;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity 堆栈
 */
public class ActivityStack {

    private static ActivityStack instance;

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    private final Stack<Activity> activities = new Stack<>();

    /**
     * Package-private, so code outside this package can reach the list only through getInstance.
     */
    ActivityStack() {
    }

    /**
     * 压入到堆栈
     *
     * @param activity
     */
    public void push(Activity activity) {
        if (activity != null) {
            activities.add(activity);
        }
    }

    /**
     * 从堆栈中删除
     *
     * @param activity
     */
    public void remove(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
        }
    }

    /**
     * 结束其他 Activity，只保留一个指定类的 Activity
     */
    public void finishOtherActivities(Class<? extends Activity> activityClass) {
        Activity finishActivity = null;
        // The loop runs over a copy, so the list can change while activities are being finished
        // without disturbing the iteration.
        Activity[] array = new Activity[activities.size()];
        activities.copyInto(array);
        for (Activity activity : array) {
            // The match is by exact class, so subclasses of activityClass are finished as well.
            if (activity.getClass() != activityClass) {
                activity.finish();
            } else {
                // The latest matching entry is kept and each earlier match is finished. For
                // example, with [A1, B, A2] and class A, B and A1 are finished and the list
                // becomes [A2]. With no match, every activity is finished and the list ends empty.
                if (finishActivity != null && finishActivity != activity) {
                    finishActivity.finish();
                }
                finishActivity = activity;
            }
        }

        // The list is rebuilt at once instead of waiting for onActivityDestroyed, so later remove
        // calls for finished activities find nothing.
        activities.clear();
        if (finishActivity != null) {
            activities.add(finishActivity);
        }
    }
}
