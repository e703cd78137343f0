/*
 * Hosts a GIF picker made of a tab strip and a ViewPager whose pages match the titles list by
 * index. Page 0 is a recent-GIF page and the other pages are category pages that receive a type
 * index. All pages share one RecentGifManager, which is released in onDestroy. Tab taps move the
 * pager, and page changes restyle the tabs and scroll the strip so the selected tab is in view.
 * When a preference flag asks for it, a long-press hint popup is shown once, on the first guide
 * event from LiveEventBus.
 */
package com.bramevo.international.customview.emoji.fragment;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.international.R;
import com.bramevo.international.customview.HoleRelativeLayout;
import com.bramevo.international.customview.emoji.manager.RecentGifManager;
import com.bramevo.international.ui.msg.customview.NewFuncPopwindow;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.ReceiverAction;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.List;

public class GifFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private GifPagerAdapter pagerAdapter;
    private HorizontalScrollView tabScrollView;
    private NewFuncPopwindow popWindow;

    private List<String> titles;
    private ViewPager viewPager;
    private LinearLayout tabLayout;
    /**
     * Index of the tab that scrollToTab last handled; scrollToTab compares against it to tell
     * whether the new selection lies to the right or to the left.
     */
    private int currentTab = 0;
    private RecentGifManager recentGifManager;
    private GifObserver gifObserver;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and then reused; on later calls it is detached from its old
        // parent so it can be added to the new container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_gif_layout, null);
            viewPager = rootView.findViewById(R.id.gif_viewpager);
            tabLayout = rootView.findViewById(R.id.scroll_layout);
            tabScrollView = rootView.findViewById(R.id.scroll_view);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tab strip children and pager pages are matched to this list by index: child i shows
        // titles.get(i) and getCount returns its size, so the layout must have no more TextView
        // tabs than there are titles.
        titles = new ArrayList<>();

        titles.add("recent");
        titles.add("Greetings");
        titles.add("Wishes");
        titles.add("Dating");
        titles.add("Fun");
        // Created only when absent, so the manager handed to the pages survives repeated
        // onActivityCreated calls.
        if (recentGifManager == null) {
            recentGifManager = new RecentGifManager(getActivity());
        }

        setupViewPager();
        setupTabs();

        // Opens on page 1, the first category, rather than the recent page. Styles are applied
        // directly, and currentTab is then synced to the pager so the first scrollToTab compares
        // against the page that is shown.
        int selectTab = 1;

        viewPager.setCurrentItem(selectTab);
        updateTabStyles(selectTab);

        currentTab = viewPager.getCurrentItem();

        // The observer is bound to this fragment's lifecycle and removes itself after handling its
        // first event.
        if (BluedPreferences.shouldShowGifGuide()) {
            gifObserver = new GifObserver();
            LiveEventBus.get().with(ReceiverAction.showGuideAction, Boolean.class).observe(this, gifObserver);
        }
    }

    private void setupViewPager() {
        pagerAdapter = new GifPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Drops any earlier listeners first, so running the setup again leaves only this one
        // attached.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyles(position);
                scrollToTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The selected child gets the selected background and either the darker text color or the
     * active recent icon; every other child gets the normal background and the lighter color or
     * the inactive icon.
     */
    private void updateTabStyles(int selectTab) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            if (selectTab == i) {
                tabLayout.getChildAt(i).setBackgroundResource(R.drawable.shape_tab_selected);
                if (tabLayout.getChildAt(i) instanceof TextView) {
                    ((TextView) tabLayout.getChildAt(i)).setTextColor(getResources().getColor(R.color.color_757688));
                } else if (tabLayout.getChildAt(i) instanceof ImageView) {
                    ((ImageView) tabLayout.getChildAt(i)).setImageResource(R.drawable.icon_recent_img);
                }
            } else {
                tabLayout.getChildAt(i).setBackgroundResource(R.drawable.shape_tab_normal);
                if (tabLayout.getChildAt(i) instanceof TextView) {
                    ((TextView) tabLayout.getChildAt(i)).setTextColor(getResources().getColor(R.color.color_BBBCC8));
                } else if (tabLayout.getChildAt(i) instanceof ImageView) {
                    ((ImageView) tabLayout.getChildAt(i)).setImageResource(R.drawable.icon_recent_img_normal);
                }

            }
        }
    }

    // Scrolls the tab strip so the selected tab is fully visible on screen
    private void scrollToTab(int selectTab) {
        View tab = tabLayout.getChildAt(selectTab);
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) tab.getLayoutParams();
        int[] location = new int[2];
        tab.getLocationOnScreen(location);

        // Moving right checks the tab's right edge against the screen width: a tab at x 900 with
        // width 200 on a 1080 screen gives dx 20, so the strip scrolls by 20 plus the left margin.
        // Moving left checks the left edge and scrolls back by that negative offset minus the
        // margin. A tab already in view causes no scroll.
        if(selectTab > currentTab) {
            int dx = (location[0] + tab.getMeasuredWidth()) - AppInfo.screenWidth;
            if(dx > 0){
                tabScrollView.smoothScrollBy(dx + layoutParam.leftMargin, 0);
            }
        } else {
            int dx = location[0];
            if(dx < 0) {
                tabScrollView.smoothScrollBy(dx - layoutParam.leftMargin, 0);
            }
        }
        currentTab = selectTab;
        LogUtils.errorTagged("GifFragment","getLocationOnScreen rect = (" + location[0] + " : " + location[1]+")");
    }

    private void setupTabs() {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            // The tag stores the child's index, which onClick reads back as the page to show.
            tabLayout.getChildAt(i).setTag(i);
            tabLayout.getChildAt(i).setOnClickListener(this);
            if (tabLayout.getChildAt(i) instanceof TextView) {
                ((TextView) tabLayout.getChildAt(i)).setText(titles.get(i));
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        int position = (Integer) view.getTag();
        // When the page changes, the pager's onPageSelected callback restyles and scrolls the
        // tabs.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a guide popup that may still be showing, then releases the manager that the
        // pages also use.
        if (popWindow != null) {
            popWindow.dismiss();
            popWindow = null;
        }

        if(recentGifManager != null) {
            recentGifManager.release();
        }
    }

    class GifObserver implements Observer<Boolean> {
        private GifObserver() {
        }

        @Override
        public void onChanged(@Nullable Boolean aBoolean) {
            // The color span starts at character 14, just after "Long press to ", so only the last
            // word is highlighted; changing the text means changing that index.
            String tips = "Long press to preview";
            SpannableString gifLongTips = new SpannableString(tips);
            gifLongTips.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_E030E3)), 14, tips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            popWindow = new NewFuncPopwindow(getActivity(), -1, gifLongTips);
            int[] hRlLocation = new int[2];
            // The highlight hole sits at the pager's top in window coordinates, 10 dp from the
            // left. Its width is half the screen minus 13 dp and its height is 0.8 of the width:
            // on a 1080 px screen where 13 dp is 39 px, that gives 501 by about 401.
            viewPager.getLocationInWindow(hRlLocation);
            HoleRelativeLayout.RoundRect roundRect = new HoleRelativeLayout.RoundRect();
            roundRect.left = DensityUtils.dip2px(getActivity(), 10.0F);
            roundRect.top = hRlLocation[1];
            roundRect.width = AppInfo.screenWidth / 2 - DensityUtils.dip2px(getActivity(), 13.0F);
            roundRect.height = (float) (roundRect.width * 0.8);
            popWindow.setRoundRect(roundRect);
            popWindow.showAt(getActivity().getWindow().getDecorView(), 40, hRlLocation[1]);
            // Clearing the flag and removing the observer make the hint appear only once; the
            // event's Boolean value is never read.
            BluedPreferences.setShowGifGuide(false);
            LiveEventBus.get().with(ReceiverAction.showGuideAction, Boolean.class).removeObserver(gifObserver);
        }
    }

    public class GifPagerAdapter extends FragmentStatePagerAdapter {
        public GifPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built for each request. Position 1 gets gif_type "0" and position
            // 4 gets "3", so category indexes start at zero after the recent page.
            Fragment fragment;
            if (position == 0) {
                fragment = new RecentGifFragment();
                ((RecentGifFragment) fragment).setRecentGifManager(recentGifManager);
            } else {
                fragment = new RecyclerFragment();
                ((RecyclerFragment) fragment).setRecentGifManager(recentGifManager);
                Bundle bundle = new Bundle();
                int pos = position - 1;
                bundle.putString("gif_type", pos + "");
                fragment.setArguments(bundle);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.size();
        }
    }
}
