/*
 * Holds either an Activity or a Fragment through a weak reference and answers
 * IRequestHost.isActive by passing the referent to CommonTools. A pending request can keep this
 * object without keeping the screen itself in memory. Calling release drops the reference so the
 * host is reported inactive from then on.
 */
package com.bramevo.android.core.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.similarity.utils.CommonTools;

import java.lang.ref.WeakReference;

/**
 * 当前 Activity 或 Fragment 是否处于活动状态
 */
public class ActivityFragmentActive implements IRequestHost {

    /**
     * Activity 的弱引用
     */
    private WeakReference<Activity> activityRef;

    /**
     * Fragment 的弱引用
     */
    private WeakReference<Fragment> fragmentRef;

    public ActivityFragmentActive(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public ActivityFragmentActive(Fragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * Activity 或 Fragment 是否处于活动状态
     */
    @Override
    public boolean isActive() {
        // Each constructor sets only one of the two fields, so the Fragment check and the Activity
        // check never compete.
        if (fragmentRef != null) {
            return CommonTools.isFragmentActive(fragmentRef.get());
        }
        if (activityRef != null) {
            return CommonTools.isActivityAlive(activityRef.get());
        }
        // This is reached after release, because release nulls the field that was set.
        return false;
    }

    /**
     * 清除引用
     */
    public void release() {
        if (fragmentRef != null) {
            fragmentRef.clear();
            fragmentRef = null;
        } else if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }
}
