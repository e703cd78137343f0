/*
 * Base for support fragments that wires lifecycle events into shared services. On attach it
 * registers itself as the host activity's back and key listener, and on detach it removes itself
 * only if it is still the current listener. It times visible periods through PageTimeUtils from
 * onStart, onStop and setUserVisibleHint, and reports resume and pause to AppInfo's page tracker
 * under getPageName. It also holds an ActivityFragmentActive so postIfActive can skip work once
 * the fragment is gone. Subclasses override onBackPressed2, onKeyDown2, onKeyUp2, getPageName and
 * shouldIgnorePageTime.
 */
package com.bramevo.android.core.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.imagecache.RecyclingImageLoader;
import com.bramevo.android.core.utils.Log;
import com.bramevo.android.core.utils.PageTimeUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@Instrumented
public class BaseFragment extends Fragment
        implements BaseFragmentActivity.IOnBackPressedListener,
        BaseFragmentActivity.IOnKeyListener,
        PageTimeUtils.APMInterface {

    /**
     * Fragment 的活动状态
     */
    public ActivityFragmentActive fragmentActive = new ActivityFragmentActive(this);

    /**
     * Stays false until onCreate, so visibility changes delivered before that neither start nor
     * end page timing. It is never set back to false.
     */
    private boolean created = false;

    @Override
    public void onAttach(Activity activity) {
        Log.d("BaseFragment", getClass().getName() + " onAttach()");
        super.onAttach(activity);
        // The last fragment attached to an activity becomes its listener and replaces any earlier
        // one.
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).setOnBackPressedListener(this);
            ((BaseFragmentActivity) activity).setOnKeyListener(this);
        }
    }

    @TargetApi(22)
    @Override
    public void onAttach(Context context) {
        Log.d("BaseFragment", getClass().getName() + " onAttach()");
        // In the support library, super.onAttach(Context) also calls onAttach(Activity) when there
        // is a host activity, so the log line and the registration run twice per attach.
        super.onAttach(context);
        if (context instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) context).setOnBackPressedListener(this);
            ((BaseFragmentActivity) context).setOnKeyListener(this);
        }
    }

    @Override
    public void onDetach() {
        Log.d("BaseFragment", getClass().getName() + " onDetach()");
        FragmentActivity activity = this.getActivity();
        if (activity instanceof BaseFragmentActivity) {
            // The listener is cleared only if it still points here, so a fragment detaching after
            // another has taken over leaves the newer listener in place.
            if (this == ((BaseFragmentActivity) activity).getOnBackPressedListener()) {
                ((BaseFragmentActivity) activity).setOnBackPressedListener(null);
            }

            if (this == ((BaseFragmentActivity) activity).getOnKeyListener()) {
                ((BaseFragmentActivity) activity).setOnKeyListener(null);
            }
        }
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        if (created) {
            Log.d("BaseFragment", getClass().getName()
                    + " setUserVisibleHint(), isVisibleToUser:" + isVisibleToUser);

            // In a pager, for example, the page being swiped to calls startPage and the page being
            // left calls endPage.
            if (!shouldIgnorePageTime()) { // 不需要忽略时长
                if (isVisibleToUser) { // 可见时
                    PageTimeUtils.startPage(this);
                } else { // 不可见时
                    PageTimeUtils.endPage(this);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("BaseFragment", getClass().getName() + " onCreateView()");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;

        // Set from construction, so handlers built in field initializers have a host; onDestroy
        // releases it and a later onCreate makes a new one.
        if (fragmentActive == null) {
            fragmentActive = new ActivityFragmentActive(this);
        }
    }

    @Override
    public boolean onBackPressed2() {
        return false;
    }

    @Override
    public boolean onKeyDown2(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp2(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("BaseFragment", getClass().getName() + " onStart()");
        // A page that is started while off screen, such as a neighbour page kept in a pager, is
        // not timed until setUserVisibleHint(true).
        if (getUserVisibleHint()) { // 可见
            if (!shouldIgnorePageTime()) { // 不需要忽略时长
                PageTimeUtils.startPage(this);
            }
        }
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();

        Log.d("BaseFragment", getClass().getName() + " onResume()");
        RecyclingImageLoader.onUiResumed();

        // With no tracker set, resume and pause are not reported.
        if (AppInfo.getPageTracker() != null) {
            AppInfo.getPageTracker().onPageResume(getPageName());
        }
    }

    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);
        super.onPause();
        if (AppInfo.getPageTracker() != null) {
            AppInfo.getPageTracker().onPagePause(getPageName());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("BaseFragment", getClass().getName() + " onStop()");
        // Unlike onStart, this does not check visibility: endPage is called on every stop unless
        // timing is ignored.
        if (!shouldIgnorePageTime()) { // 不需要忽略时长
            PageTimeUtils.endPage(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("BaseFragment", getClass().getName() + " onDestroy()");

        if (fragmentActive != null) {
            // release makes isActive false for anyone still holding the old object, and then the
            // field is nulled.
            fragmentActive.release();
            fragmentActive = null;
        }
    }

    /**
     * 如果 Fragment 处于活动状态则 post Runnable
     */
    public boolean postIfActive(Runnable runnable) {
        // The current field is passed as it is, so after onDestroy SafeUIRunnable receives null.
        return SafeUIRunnable.postIfActive(fragmentActive, runnable);
    }

    /**
     * 如果 Fragment 处于活动状态则延迟 post Runnable
     *
     * @param delayMillis 延迟指定毫秒数
     */
    public boolean postDelayedIfActive(Runnable runnable, long delayMillis) {
        return SafeUIRunnable.postDelayedIfActive(fragmentActive, runnable, delayMillis);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 页面的名称
     */
    public String getPageName() {
        // The simple class name is used, so two classes with the same simple name in different
        // packages report under one page name.
        return this.getClass().getSimpleName();
    }

    /**
     * 是否需要忽略页面时长统计，子类可重写
     */
    public boolean shouldIgnorePageTime(){
        // Returning true skips both the start and the end calls, in onStart, onStop and
        // setUserVisibleHint alike.
        return false;
    }

    @Override
    public String getApmPageName() {
        // Returns no name here; a subclass overrides this to supply one.
        return null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }
}
