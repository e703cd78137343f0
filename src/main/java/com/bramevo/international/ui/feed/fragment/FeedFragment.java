/*
 * Hosts a two-page ViewPager (follow feed, explore feed) under a collapsible AppBarLayout and
 * reuses one inflated root view across onCreateView calls. The static currentPage holds the
 * visible page index while resumed and 1000, a value no page uses, while paused. Page changes
 * expand the app bar, close the follow page's reply panel and the keyboard, and record an
 * analytics event. Horizontal scrolling feeds half of each pixel change to the follow page's
 * sticky offset. Feed jumps of type 3 switch to the follow page and scroll it to the top, and a
 * successful result for request code 100 sends a report for a feed.
 */
package com.bramevo.international.ui.feed.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.android.similarity.utils.KeyboardTool;
import com.bramevo.international.R;
import com.bramevo.international.dataCollect.DataCollectManager;
import com.bramevo.international.fragment.CommonWriteTextFragment;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.feed.model.BluedIngSelfFeed;
import com.bramevo.international.ui.find.observer.FeedJumpObserver;
import com.bramevo.international.ui.find.observer.FeedRefreshObserver;
import com.bramevo.international.utils.StringDealwith;

public class FeedFragment extends BaseFragment implements FeedJumpObserver.IFeedJumpObserver, FeedRefreshObserver.IFeedRefreshObserver {
    /**
     * 1000 marks "not showing": set in onPause, replaced by the pager's real index in onResume and
     * onPageSelected.
     */
    public static int currentPage = 1000;
    public final int pageCount = 1;
    private AppBarLayout appBarLayout;
    private AttentionFeedFragment attentionFragment;
    private ExploreFeedFragment exploreFragment;
    private Context mActivity;
    private MyAdapter pagerAdapter;
    private FrameLayout rootView;
    /**
     * Pixel height of 44dp, handed to the follow page together with the app bar.
     */
    private int tabBarHeight;
    private ViewPager viewPager;
    /**
     * Pixel offset from the previous scroll callback, used to turn absolute offsets into per-step
     * changes.
     */
    private int lastOffset = 0;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int pos, float posOffset, int posOffsetPix) {
            // Zero offsets are skipped, so lastOffset keeps its last non-zero value. The change is
            // halved with integer division before abs: going from 100 to 60 px gives (100-60)/2 =
            // 20, and going from 60 to 100 gives |-40/2| = 20.
            if (posOffsetPix != 0) {
                FeedFragment.this.attentionFragment.applyStickyOffset(Math.abs((FeedFragment.this.lastOffset - posOffsetPix) / 2));
                FeedFragment.this.lastOffset = posOffsetPix;
            }
        }

        public void onPageSelected(int arg0) {
            FeedFragment.this.appBarLayout.setExpanded(true);
            FeedFragment.this.attentionFragment.hideReplyPanel();
            KeyboardTool.hideKeyboard(FeedFragment.this.getActivity());
            FeedFragment.currentPage = arg0;
            switch (FeedFragment.currentPage) {
                case 0:
                    DataCollectManager.getInstance().recordEvent("TF", System.currentTimeMillis(), null);
                    return;
                case 1:
                    DataCollectManager.getInstance().recordEvent("TH", System.currentTimeMillis(), null);
                    return;
                case 2:
                    DataCollectManager.getInstance().recordEvent("TN", System.currentTimeMillis(), null);
                    return;
                default:
                    return;
            }
        }
    };

    public class MyAdapter extends FragmentPagerAdapter {
        /**
         * The titles are built when the adapter is constructed and read mActivity, so the adapter
         * has to be created after onCreateView assigns mActivity, as initViews does.
         */
        private String[] titles = new String[]{FeedFragment.this.mActivity.getString(R.string.feed_follow_title), FeedFragment.this.mActivity.getString(R.string.feed_explore)};
        FragmentManager fragmentManager;

        public MyAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE. It makes the ViewPager treat every page as removed
            // on a data change and fetch it again from getItem.
            return -2;
        }

        public int getCount() {
            return 2;
        }

        public CharSequence getPageTitle(int position) {
            return this.titles[position];
        }

        /**
         * Returns the fragment instances built in initViews rather than new ones, so both fields
         * must be assigned before the adapter is attached.
         */
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return FeedFragment.this.attentionFragment;
                case 1:
                    return FeedFragment.this.exploreFragment;
                default:
                    return null;
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mActivity = getActivity();
        // Inflation and observer registration happen once. On later calls the cached view is
        // detached from its old parent, because a view that still has a parent cannot be added to
        // the new container.
        if (this.rootView == null) {
            this.rootView = (FrameLayout) inflater.inflate(R.layout.fragment_feed, container, false);
            initTabBarHeight();
            initViews();
            FeedRefreshObserver.getInstance().registerObserver(this);
            FeedJumpObserver.getInstance().registerObserver(this);
        } else if (this.rootView.getParent() != null) {
            ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
        }
        return this.rootView;
    }

    public void onDestroy() {
        FeedRefreshObserver.getInstance().unregisterObserver(this);
        FeedJumpObserver.getInstance().unregisterObserver(this);
        super.onDestroy();
    }

    private void initTabBarHeight() {
        this.tabBarHeight = DensityUtils.dip2px(getActivity(), 44.0f);
    }

    private void initViews() {
        this.attentionFragment = new AttentionFeedFragment(this);
        this.exploreFragment = new ExploreFeedFragment();
        this.appBarLayout = (AppBarLayout) this.rootView.findViewById(R.id.appbar);
        this.viewPager = (ViewPager) this.rootView.findViewById(R.id.main_find_viewpager);
        this.pagerAdapter = new MyAdapter(getChildFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        // A limit of 1 with only two pages keeps both fragments alive while either is shown.
        this.viewPager.setOffscreenPageLimit(1);
        this.viewPager.addOnPageChangeListener(this.pageChangeListener);
        this.attentionFragment.setAppBarLayout(this.appBarLayout, this.tabBarHeight);
        this.exploreFragment.setAppBarLayout(this.appBarLayout);
    }

    public void onResume() {
        if (this.viewPager != null) {
            currentPage = this.viewPager.getCurrentItem();
        }
        super.onResume();
    }

    public void onPause() {
        currentPage = 1000;
        super.onPause();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Other result codes and request codes just fall through to the
        // superclass.
        if (resultCode == -1) {
            switch (requestCode) {
                case 100:
                    // A report is sent only when data is present and its content extra is
                    // non-empty. The feed id is read from the "feed_id" extra.
                    if (data != null && !StringDealwith.isNullOrEmpty(data.getStringExtra(CommonWriteTextFragment.KEY_CONTENT))) {
                        reportFeed(data.getStringExtra("feed_id"), data.getStringExtra(CommonWriteTextFragment.KEY_CONTENT));
                        break;
                    }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void reportFeed(String feedId, String content) {
        CommonHttpUtils.reportTicktock(this.mActivity, new BluedUIHttpResponse<BluedEntityA<Object>>(this.fragmentActive) {
            protected void onUIUpdate(BluedEntityA<Object> responseEntity) {
                handleReportResponse((BluedEntityA) responseEntity);
            }

            protected void handleReportResponse(BluedEntityA<Object> bluedEntityA) {
                AppMethods.showToast(R.string.report_success);
            }
        }, feedId, content, this.fragmentActive);
    }

    @Override
    public void onFeedJump(BluedIngSelfFeed feed, final int jumpType) {
        // Both fields are null until the first onCreateView, so a jump that arrives earlier is
        // ignored.
        if (this.viewPager != null && this.attentionFragment != null) {
            // The action runs 500 ms later on the pager's message queue. Only jumpType 3 does
            // anything: it selects page 0 and scrolls the follow feed to the top.
            this.viewPager.postDelayed(new Runnable() {
                public void run() {
                    if (jumpType == 3) {
                        FeedFragment.this.viewPager.setCurrentItem(0);
                        FeedFragment.this.attentionFragment.scrollToTop();
                    }
                }
            }, 500);
        }
    }
}
