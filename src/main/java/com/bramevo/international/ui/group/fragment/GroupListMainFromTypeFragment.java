/*
 * Shows a titled screen with two tabs, nearby and popular, each listing groups of a single
 * category. start packs the category id and display name into the arguments. onCreateView builds
 * the title bar and the ViewPager once, and readArguments then stores the id and replaces the
 * default app-name title with the category name. The pager adapter creates one
 * GroupTypeClassifyFragment per tab on demand, giving each the same group_type plus a
 * group_from_tag that tells the two lists apart.
 */
package com.bramevo.international.ui.group.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.bramevo.international.customview.IconfontTextView;
import com.bramevo.international.customview.TabPageFourIndicator;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 附近群组-分类型群组列表-附近/热门列表(推荐列表)
 */
public class GroupListMainFromTypeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set at the start of onCreateView. MyPagerAdapter reads it to build its tab titles, so it
     * must be set before initViewPager constructs the adapter.
     */
    private Context activity;
    private TextView titleView;
    private IconfontTextView leftButton;
    private IconfontTextView rightButton;
    private View rootView;
    private ViewPager viewPager;
    private MyPagerAdapter pagerAdapter;
    private TabPageFourIndicator tabIndicator;
    private LinearLayout tabContainer;
    private String groupTypeName;
    /**
     * Copied into both tab fragments' arguments when getItem first builds them; stays 0 when no
     * type argument is given.
     */
    private int groupType = 0;

    public GroupListMainFromTypeFragment() {}

    /**
     * groupType selects which groups the tabs load, and groupTypeName becomes the page title.
     */
    public static void start(Context activity, int groupType, String groupTypeName) {
        Bundle bundle = new Bundle();
        bundle.putInt("group_type", groupType);//用于获取群组信息
        bundle.putString("group_type_name", groupTypeName);//用于页面标题
        TerminalActivity.showFragment(activity, GroupListMainFromTypeFragment.class, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();

        // The view is built once; on later calls the cached view is detached from its old parent,
        // because a View can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_group_member_invite, container, false);
            initTitleBar();
            initViewPager();
            readArguments();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    private void initTitleBar() {
        View root = rootView.findViewById(R.id.title);

        leftButton = (IconfontTextView) root.findViewById(R.id.ctt_left);
        leftButton.setOnClickListener(this);

        titleView = (TextView) root.findViewById(R.id.ctt_center);
        // app_name is only a fallback that readArguments overwrites when a category name is
        // supplied.
        titleView.setText(R.string.app_name);

        rightButton = (IconfontTextView) root.findViewById(R.id.ctt_right);
        // INVISIBLE hides the right button but keeps its layout space in the title bar.
        rightButton.setVisibility(View.INVISIBLE);//不显示
    }

    private void initViewPager() {
        tabContainer = (LinearLayout) rootView.findViewById(R.id.ll_tab_page);

        tabIndicator = (TabPageFourIndicator) rootView.findViewById(R.id.group_members_invite);
        viewPager = (ViewPager) rootView.findViewById(R.id.p_viewpager);

        pagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        // A limit of 2 covers both tabs, so neither page is torn down when the user swipes between
        // them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);//加载ViewPager适配器
        tabIndicator.setTwoTab(true);//设置两个标签
        tabIndicator.setViewPager(viewPager);//设置ViewPager

        tabContainer.setVisibility(View.VISIBLE);
    }

    //设置数据
    private void readArguments() {
        // A missing type maps to 0 through the default argument. A missing or empty name leaves
        // the app_name title in place.
        if (getArguments() != null) {
            groupType = getArguments().getInt("group_type", 0);//1-社交 2-运动健身 3-美食饮品 4-时尚美妆 5-游戏爱好 6-电影音乐 7-教育求职 0-其他
            groupTypeName = getArguments().getString("group_type_name");//群组的类别名
            if(!TextUtils.isEmpty(groupTypeName)) {
                titleView.setText(groupTypeName);//设置标题
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ctt_left:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    /**
     * Titles are built when the adapter is constructed, from the enclosing fragment's activity,
     * and fix the page count at two. getItem builds each tab's fragment once and caches it in a
     * field, so later calls for the same position return the same instance.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private final String[] titles = { activity.getResources().getString(R.string.group_type_nearby),//附近
                                    activity.getResources().getString(R.string.group_type_popular)};//热门
        public GroupTypeClassifyFragment nearbyFragment;//附近
        public GroupTypeClassifyFragment popularFragment;//热门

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
            // Position 0 is nearby and 1 is popular. Other positions would return null, but
            // getCount of 2 limits requests to these two.
            Fragment fragment = null;
            Bundle bundle = null;
            switch (position){
                case 0:
                    if(nearbyFragment == null) {
                        nearbyFragment = new GroupTypeClassifyFragment();
                        bundle = new Bundle();
                        bundle.putInt("group_type", groupType);
                        // The two tab fragments get identical group_type values and differ only in
                        // group_from_tag.
                        bundle.putString("group_from_tag", "group_from_tag_nearby");
                        nearbyFragment.setArguments(bundle);
                    }
                    fragment = nearbyFragment;
                    break;
                case 1:
                    if(popularFragment == null) {
                        popularFragment = new GroupTypeClassifyFragment();
                        bundle = new Bundle();
                        bundle.putInt("group_type", groupType);
                        bundle.putString("group_from_tag", "group_from_tag_popular");
                        popularFragment.setArguments(bundle);
                    }
                    fragment = popularFragment;
                    break;
                default:
                    break;
            }
            return fragment;
        }
    }
}
