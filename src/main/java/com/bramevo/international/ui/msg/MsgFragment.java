/*
 * Hosts the message screen: a ViewPager with two tabs, conversations at index 0 and notifications
 * at index 1, linked to a sliding tab strip. The fragment registers with MsgFragmentDataObserver
 * during setup and unregisters in onDestroy, and through that observer it is asked to show or hide
 * tab dots and to switch tabs. The tab opened first comes from the fragment arguments and from the
 * static pendingOpenNotifications flag. MsgMethodsOther sets that flag, and this class clears it
 * once it has acted on it or the notifications page is selected.
 */
package com.bramevo.international.ui.msg;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.similarity.utils.KeyboardTool;
import com.bramevo.international.R;
import com.bramevo.international.customview.PagerSlidingTabStrip;
import com.bramevo.international.ui.find.observer.MsgFragmentDataObserver;
import com.bramevo.international.ui.find.observer.MsgNotificationAllDataObserver;

public class MsgFragment extends BaseFragment implements MsgFragmentDataObserver.DataRefreshObserver {

    private String tag = MsgFragment.class.getSimpleName();

    private Context context;
    /**
     * Static, so it can be set before this fragment exists; handleArguments and selecting page 1
     * both reset it to false.
     */
    public static boolean pendingOpenNotifications = false;

    private View rootView;

    // title views
    private View titleRootView;
    private PagerSlidingTabStrip tabStrip;

    // viewpager views
    private ViewPager viewPager;
    private MyAdapter pagerAdapter;
    /**
     * Index of the selected page, updated only in onPageSelected; it starts at 0, the
     * conversations tab.
     */
    private int currentTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        // Built once and reused; a reused view is first detached from its previous parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_msg, null);
            initTitleViews();
            initViewPager();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    private void initTitleViews() {
        titleRootView = rootView.findViewById(R.id.msg_main_title_root);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.title_vp_indicator);
    }

    private void initViewPager() {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_msg_main);
        // Uses the child fragment manager, so the page fragments belong to this fragment rather
        // than to the activity.
        pagerAdapter = new MyAdapter(getChildFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 covers both pages, so neither page is destroyed while the other is shown.
        viewPager.setOffscreenPageLimit(2);

        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(pageChangeListener);

        // Registered before handleArguments, which sends its tab-switch requests through this same
        // observer.
        MsgFragmentDataObserver.getInstance().registerObserver(this);

        handleArguments();
    }

    private void handleArguments() {
        if (getArguments() != null) {
            // An explicit open request picks the tab first, then the pending flag is checked.
            // Example: a conversation request plus a set flag asks for tab 0 and then tab 1, and
            // both delayed switches run in that order, ending on notifications.
            String intent = getArguments().getString("arg_open_homeactivity_ope");
            if ("ope_msg_notifications".equals(intent)) {
                MsgFragmentDataObserver.getInstance().notifySwitchTab(1);
            } else if ("ope_msg_conversation".equals(intent)) {
                MsgFragmentDataObserver.getInstance().notifySwitchTab(0);
            }
        }
        if (MsgFragment.pendingOpenNotifications) {
            MsgFragment.pendingOpenNotifications = false;
            MsgFragmentDataObserver.getInstance().notifySwitchTab(1);
        }
    }

    @Override
    public void onDestroy() {
        MsgFragmentDataObserver.getInstance().unregisterObserver(this);
        super.onDestroy();
    }

    @Override
    public void showTabDot(int index) {
        switch (index) {
            case 0:
                if (currentTab != 0 && tabStrip != null) {
                    // only mark the conversations tab while another tab is selected
                    tabStrip.showDot(0);
                }
                break;
            case 1:
                // The notifications dot is shown whichever tab is selected.
                if (tabStrip != null) {
                    tabStrip.showDot(1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void hideTabDot(int index) {
        switch (index) {
            case 0:
                if (tabStrip != null) {
                    tabStrip.hideDot(0);
                }
                break;
            case 1:
                if (tabStrip != null) {
                    tabStrip.hideDot(1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void switchTab(int index) {
        switch (index) {
            case 0:
                if (viewPager != null) {
                    // Refreshes the adapter now and selects the page 500 ms later on the UI
                    // handler rather than immediately.
                    viewPager.getAdapter().notifyDataSetChanged();
                    AppInfo.getUIHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(0);
                        }
                    }, 500);
                }
                break;
            case 1:
                if (viewPager != null) {
                    viewPager.getAdapter().notifyDataSetChanged();
                    AppInfo.getUIHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(1);
                        }
                    }, 500);
                }
                break;
            default:
                break;
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            switch (arg0) {
                case 0:    // 私信
                    currentTab = 0;
                    // Viewing conversations clears their dot.
                    tabStrip.hideDot(0);
                    break;
                case 1:    // 互动通知
                    MsgFragment.pendingOpenNotifications = false;
                    KeyboardTool.hideKeyboard(getActivity());
                    currentTab = 1;
                    // A refresh is requested only while the notifications dot is showing. It goes
                    // through MsgNotificationAllDataObserver, which MsgNotificationAllFragment
                    // registers with, and its onDataRefresh scrolls to the top and starts
                    // refreshing. The dot itself is not hidden here.
                    if (tabStrip.isDotShown(1))
                        MsgNotificationAllDataObserver.getInstance().notifyDataRefresh();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Titles are read through the outer context, so the adapter must be created after onCreateView
     * assigns it. The fixed count of 2 matches the two titles and the two cases in getItem.
     */
    public class MyAdapter extends FragmentPagerAdapter {
        private String[] tabTitles;

        public MyAdapter(FragmentManager fm) {
            super(fm);
            this.tabTitles = new String[]{
                    context.getResources().getString(R.string.msg_title_conversation),
                    context.getResources().getString(R.string.msg_title_notifications),
            };
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for the position is held yet.
            // Other positions would return null, but none are requested while getCount is 2.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new MsgConversationsFragment();
                    break;
                case 1:
                    fragment = new MsgNotificationAllFragment();
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

}
