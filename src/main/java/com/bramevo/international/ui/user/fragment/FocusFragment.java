/*
 * Hosts three FollowedFragment pages in a ViewPager that stays in step with a three-button
 * RadioGroup. Checking a button moves the pager to index 0, 1 or 2. Selecting a page checks the
 * matching button, so either control drives the other. All three children get this fragment's
 * arguments and one shared FocusChangedListener, and differ only in the tag passed to
 * setTagAndListener. Views and children are built once, and the cached rootView is reused on later
 * onCreateView calls.
 */
package com.bramevo.international.ui.user.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.international.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class FocusFragment extends BaseFragment {
    private static final String TAG=FocusFragment.class.getSimpleName();
    private View rootView;
    private FollowedFragment defaultFragment;
    private FollowedFragment onlineFragment;
    private FollowedFragment distanceFragment;
    /**
     * One listener shared by all three children.
     */
    private FollowedFragment.FocusChangedListener focusChangedListener;
    private RadioGroup radioGroup;
    private ViewPager viewPager;

    private int currentPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // First call builds everything. Later calls detach the cached rootView from its old parent
        // so it can be returned again.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_focus_main,container,false);
            initTitleBar();
            initViews();
        }
        else{
            if (rootView.getParent() != null){
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }


        return rootView;
    }

    private void initTitleBar(){
        ((TextView)rootView.findViewById(R.id.ctt_center)).setText(R.string.following);
        ((TextView)rootView.findViewById(R.id.ctt_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                getActivity().finish();
            }
        });
        ((TextView) rootView.findViewById(R.id.ctt_right)).setVisibility(View.INVISIBLE);
    }

    private void initViews(){
        radioGroup = (RadioGroup) rootView.findViewById(R.id.follow_rg);
        // Maps each button to a pager index. Other ids are ignored.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                VdsAgent.onCheckedChanged(this, group, checkedId);
                switch (checkedId) {
                    case R.id.follow_default:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.follow_online:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.follow_distance:
                        viewPager.setCurrentItem(2);
                        break;
                    default:
                        break;
                }
            }
        });
        // Created only if not already set. Its onFocusChanged does nothing.
        if (focusChangedListener == null) {
            focusChangedListener = new FollowedFragment.FocusChangedListener() {
                @Override
                public void onFocusChanged(boolean isFocused) {

                }

            };
        }

        // All three children receive the same arguments Bundle this fragment was given.
        defaultFragment = new FollowedFragment();
        defaultFragment.setArguments(getArguments());
        defaultFragment.setTagAndListener("Default", focusChangedListener);

        onlineFragment = new FollowedFragment();
        onlineFragment.setArguments(getArguments());
        onlineFragment.setTagAndListener("online", focusChangedListener);

        distanceFragment = new FollowedFragment();
        distanceFragment.setArguments(getArguments());
        distanceFragment.setTagAndListener("distance", focusChangedListener);

        viewPager = (ViewPager) rootView.findViewById(R.id.main_find_viewpager);
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        // With three pages, a limit of 3 keeps every child's page loaded while it is off screen.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Starts on the Default page.
        viewPager.setCurrentItem(0);

    }
    private ViewPager.OnPageChangeListener pageChangeListener=new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Mirrors the page onto the buttons. Checking a button calls setCurrentItem with the
            // index the pager already shows.
            currentPosition=position;
            switch (currentPosition){
                case 0:
                    Log.d(TAG,"Default");
                    radioGroup.check(R.id.follow_default);
                    break;
                case 1:
                    Log.d(TAG,"OnLine");
                    radioGroup.check(R.id.follow_online);
                    break;
                case 2:
                    Log.d(TAG,"Distance");
                    radioGroup.check(R.id.follow_distance);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Serves the three prebuilt children by position. getCount keeps positions within 0 to 2,
     * where getItem returns a fragment rather than null.
     */
    public class MyAdapter extends FragmentPagerAdapter{
        private String[]titles={"Default","Online","Distance"};

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // For example, position 1 returns onlineFragment and its title is "Online".
            Fragment fragment = null;
            switch (position){
                case 0:
                    fragment = defaultFragment;
                    break;
                case 1:
                    fragment = onlineFragment;
                    break;
                case 2:
                    fragment = distanceFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only delegates to FragmentPagerAdapter's own handling.
            super.destroyItem(container, position, object);
        }
    }
}
