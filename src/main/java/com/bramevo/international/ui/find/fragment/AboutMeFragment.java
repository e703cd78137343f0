/*
 * Hosts two tabbed pages in a ViewPager driven by a PagerSlidingTabStrip: a MyVisitorFragment at
 * index 0 and a MyVisitedFragment at index 1. onCreateView builds the root view once and caches
 * it. It sets up the title bar with its back button and tab strip, then attaches the pager
 * adapter, then creates the two page fragments that the adapter returns. Selecting a page records
 * a DataCollectManager event for that index, and the back button finishes the hosting activity.
 */
package com.bramevo.international.ui.find.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.international.R;
import com.bramevo.international.customview.PagerSlidingTabStrip;
import com.bramevo.international.dataCollect.DataCollectManager;

public class AboutMeFragment extends BaseFragment {

    private Context context;

    /**
     * Kept across onCreateView calls, so the layout and its page fragments are built only once per
     * fragment instance.
     */
    private View rootView;
    private FrameLayout titleLeftRoot;
    private FrameLayout titleRightRoot;
    private ImageView titleLeftImage;

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private MyVisitorFragment visitorFragment; // 谁看过我
    private MyVisitedFragment visitedFragment; // 我看过谁

    private BaseFragment[] fragments;

    // 当前标题的位置，用于标记用户点击了哪个标题
    // 0为“谁看过我”，1为“我看过谁”
    private int currentPosition;

    /**
     * Registered through the tab strip rather than directly on the pager. Only onPageSelected does
     * any work: it stores the index and records PA for page 0 and PV for page 1, with no event for
     * any other index.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            switch (currentPosition) {
                case 0:
                    DataCollectManager.getInstance().recordEvent("PA", System.currentTimeMillis(), null);
                    break;
                case 1:
                    DataCollectManager.getInstance().recordEvent("PV", System.currentTimeMillis(), null);
                    break;
            }
        }

    };

    @Override
    protected void finalize() throws Throwable {
        // Logs at verbose level under the drb tag when the garbage collector finalizes this
        // fragment.
        Log.v("drb", "AboutMeFragment finalize");
        super.finalize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        // The first call inflates and initialises everything. Later calls reuse the cached view,
        // which must first be detached from its old parent, because Android throws when a view
        // that already has a parent is added to another container.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_about_me, container, false);
            // initTitleBar has to run before initViewPager, because it assigns tabStrip, which
            // initViewPager binds to the pager.
            initTitleBar();
            initViewPager();

            // The page fragments are assigned here. MyAdapter.getItem returns these fields, so
            // they must be set before the pager requests its pages.
            initFragments();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * 初始化viewpager
     */
    private void initViewPager() {
        viewPager = (ViewPager) rootView.findViewById(R.id.main_find_viewpager);
        // Uses the child fragment manager, so the pages belong to this fragment rather than to the
        // activity.
        MyAdapter adapter = new MyAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(pageChangeListener);
    }

    private void initTitleBar() {
        titleLeftImage = (ImageView) rootView.findViewById(R.id.title_img_left);
        titleLeftImage.setImageResource(R.drawable.common_title_back_white);

        titleLeftRoot = (FrameLayout) rootView.findViewById(R.id.title_img_left_root);
        titleLeftRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        titleRightRoot = (FrameLayout) rootView.findViewById(R.id.title_img_right_root);
        titleRightRoot.setVisibility(View.GONE);

        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.title_vp_indicator);
    }

    private void initFragments() {
        visitorFragment = new MyVisitorFragment();
        visitedFragment = new MyVisitedFragment();

        // fragments follows the adapter's order: index 0 is the visitor page and index 1 is the
        // visited page.
        fragments = new BaseFragment[2];
        fragments[0] = visitorFragment;
        fragments[1] = visitedFragment;
    }

    /**
     * viewpager的adapter
     */
    public class MyAdapter extends FragmentPagerAdapter {
        /**
         * Tab titles are built when the adapter is created and read context, which onCreateView
         * sets before initViewPager runs. Their order matches getItem.
         */
        private String[] titles = new String[]{context.getResources().getString(R.string.visitor), context.getResources().getString(R.string.visited)};

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            // Fixed at two pages, so the pager only asks getItem for positions 0 and 1 and its
            // null default is not reached that way.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment result = null;
            switch (position) {
                case 0:
                    result = visitorFragment;
                    break;
                case 1:
                    result = visitedFragment;
                    break;
            }
            return result;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

    }

}
