/*
 * Hosts the find screen: a two-page ViewPager (nearby people, then groups) under a shared title
 * bar whose buttons change their action with the selected page. onCreateView builds everything
 * once and caches the root view, and the init order matters: initViewPager sets the inflater that
 * initPopMenu uses, and initPopMenu creates filterLayout, which refreshFilterState then updates.
 * The currentPage field, set by the page-change listener, is the shared state that the
 * title-button clicks, onStart and the filter refresh all switch on. A local broadcast registered
 * here lives until onDestroy.
 */
package com.bramevo.international.ui.find.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.bramevo.international.customview.IconTextArrowLayout;
import com.bramevo.international.customview.PopMenu;
import com.bramevo.international.ui.find.observer.DistanceViewRefreshObserver;
import com.bramevo.international.ui.find.observer.FriendsDataRefreshObserver;
import com.bramevo.international.ui.group.GroupUtils;
import com.bramevo.international.ui.group.MyGroupListsFragment;
import com.bramevo.international.ui.group.fragment.GroupNearbyRecommendFragment;
import com.bramevo.international.ui.home.HomeTabClick;
import com.bramevo.international.ui.live.view.PrivatePhotosSettingsDialog;
import com.bramevo.international.ui.setting.fragment.ModifyUserInfoFragment;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.LocalBrocastUtils;
import com.bramevo.international.utils.ReceiverAction;

public class D_FindFragment extends BaseFragment implements FriendsDataRefreshObserver.IFriendsDataRefreshObserver {

    private View rootView;
    private LayoutInflater inflater;
    /**
     * Set on every onCreateView call, before any init step or the adapter constructor reads it.
     */
    private Context activity;
    private FrameLayout titleLeftRoot;
    private ImageView titleLeftImage;
    private ImageView titleLeftDot;
    private TextView titleRightText;
    private ImageView titleRightImage;
    private ImageView titleRightDot;
    private FrameLayout titleRightRoot;
    private ViewPager viewPager;
    /**
     * Index of the selected pager page, where 0 is the nearby people list and 1 is groups; it
     * starts at 0 because the listener does not fire for the initial page.
     */
    private int currentPage;
    private PopMenu popMenu;
    private IconTextArrowLayout searchLayout;
    private IconTextArrowLayout filterLayout;
    private View titleBar;
    private LocalBrocastUtils localBroadcastUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // All setup runs only for the first view of this instance, so the listeners, pop menu and
        // broadcast receiver are not created twice when the view is rebuilt.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main_find, container, false);
            initTitleBar();
            initViewPager();
            initPopMenu();
            refreshFilterState();
            initLocalBroadcast();
        }
        // The cached view may still be attached to its previous container, and a View can have
        // only one parent, so it is detached before being returned.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    /**
     * On the filter action broadcast, the find tab click is re-sent through HomeTabClick; this
     * registration lasts until onDestroy and not onDestroyView, because it is made only once along
     * with the cached view.
     */
    private void initLocalBroadcast() {
        localBroadcastUtils = new LocalBrocastUtils(getActivity());
        localBroadcastUtils.register(new LocalBrocastUtils.BrocastListener() {
            @Override
            public void onReceive2(Context context, Intent intent) {
                HomeTabClick.notifyTabClick("find");
            }
        }, ReceiverAction.filterAction);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the people page shows the filter icon, so the filter state is re-read each time the
        // fragment becomes visible while that page is selected, for example after returning from
        // FilterFragment.
        switch (currentPage) {
            case 0:
                refreshFilterState();
                break;

            default:
                break;
        }
    }

    private void initPopMenu() {
        // Uses the inflater field, which is only assigned in initViewPager, so this method must
        // run after it.
        View view = inflater.inflate(R.layout.model_list_item, null);
        popMenu = new PopMenu(activity, view);
        // 0x00000000 is fully transparent in ARGB, so only the menu rows themselves are drawn.
        popMenu.getContentView().setBackgroundColor(0x00000000);

        searchLayout = (IconTextArrowLayout) view.findViewById(R.id.search_layout);
        searchLayout.setLeftIcon(R.drawable.find_pop_search);
        searchLayout.setMidTextStyle(R.style.menu_item_style);
        searchLayout.setMidText(getString(R.string.search_users));
        filterLayout = (IconTextArrowLayout) view.findViewById(R.id.filter_layout);
        filterLayout.setMidTextStyle(R.style.menu_item_style);
        filterLayout.setMidText(R.string.filter);

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user search and then closes the menu, so the popup is not left open
                // over the new screen.
                RecommendUsersFragment.startFromWhere(activity, 1);
                popMenu.hide();
            }
        });

        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TerminalActivity.showFragment(activity, FilterFragment.class, null);
                popMenu.hide();
            }
        });
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before onCreateView ever registered the
        // receiver.
        if (localBroadcastUtils != null) {
            localBroadcastUtils.unregister();
        }
        super.onDestroy();
    }

    private void initViewPager() {
        inflater = LayoutInflater.from(activity);
        viewPager = (ViewPager) rootView.findViewById(R.id.main_find_viewpager);

        MyAdapter myAdapter = new MyAdapter(getChildFragmentManager());
        viewPager.setAdapter(myAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // A limit of 2 keeps both pages of this two-page adapter alive, so switching tabs does not
        // recreate either child fragment.
        viewPager.setOffscreenPageLimit(2);

        // The private photos prompt is shown at most once per install: the flag is saved right
        // after show(), so dismissing the dialog without pressing its button still counts as
        // shown.
        if (!BluedPreferences.isPrivatePhotosDialogShown()) {
            PrivatePhotosSettingsDialog dialog = new PrivatePhotosSettingsDialog(getActivity());
            dialog.setOnButtonClickedListener(new PrivatePhotosSettingsDialog.OnButtonClickedListener() {
                @Override
                public void onButtonClicked() {
                    ModifyUserInfoFragment.show(getContext(), 604); // 进入修改个人信息界面
                }
            });
            dialog.show();
            BluedPreferences.setPrivatePhotosDialogShown(true);
        }
    }

    private void initTitleBar() {
        titleBar = rootView.findViewById(R.id.title);
        titleLeftImage = (ImageView) rootView.findViewById(R.id.title_img_left);
        titleLeftDot = (ImageView) rootView.findViewById(R.id.title_img_left_dot);
        titleLeftRoot = (FrameLayout) rootView.findViewById(R.id.title_img_left_root);
        titleLeftRoot.setVisibility(View.GONE);

        titleRightText = (TextView) rootView.findViewById(R.id.title_tv_right);
        titleRightImage = (ImageView) rootView.findViewById(R.id.title_img_right);
        titleRightDot = (ImageView) rootView.findViewById(R.id.title_img_right_dot);
        titleRightRoot = (FrameLayout) rootView.findViewById(R.id.title_img_right_root);
        ((TextView) rootView.findViewById(R.id.tv_one_text_title)).setText(activity.getResources().getString(R.string.friends_distance_people));

        // Only page 1 has an action: it opens MyGroupListsFragment for the logged-in user's uid
        // and passes this class's simple name under "fragment_name_key".
        titleLeftRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (currentPage) {
                    case 1:
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", UserInfo.getInstance().getLoginResult().getUid());
                        bundle.putString("fragment_name_key",D_FindFragment.class.getSimpleName());
                        TerminalActivity.showFragment(getActivity(), MyGroupListsFragment.class, bundle);
                        break;

                    default:
                        break;
                }
            }
        });

        titleRightRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (currentPage) {
                    case 0:
                        // Observers are notified before the pop menu opens below the title bar.
                        DistanceViewRefreshObserver.getInstance().notifyObservers();
                        popMenu.show(titleBar);
                        break;
                    case 1:

                        // The button is disabled from onCheckStart until onCheckFinish, so
                        // repeated taps cannot start a second permission check while one is
                        // running.
                        GroupUtils.getInstance().checkCreatePermission(activity, new GroupUtils.CheckGroupPermissionListener() {
                            @Override
                            public void onCheckStart() {
                                titleRightRoot.setEnabled(false);
                            }

                            @Override
                            public void onCheckFinish() {
                                titleRightRoot.setEnabled(true);
                            }
                        });
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Stored first, because the title-button clicks and onStart switch on currentPage
            // later.
            currentPage = position;
            switch (currentPage) {
                case 0:
                    titleLeftRoot.setVisibility(View.GONE);
                    titleRightRoot.setVisibility(View.VISIBLE);
                    // Refreshes the icon on return to page 0, since the filter may have changed
                    // while the groups page was shown.
                    refreshFilterState();
                    break;

                case 1:
                    // On the groups page both title buttons are hidden; the images are still
                    // swapped so the buttons show group icons if they are made visible.
                    titleLeftRoot.setVisibility(View.GONE);
                    titleRightRoot.setVisibility(View.GONE);
                    titleLeftImage.setImageResource(R.drawable.nearby_top_group_my);
                    titleRightImage.setImageResource(R.drawable.nearby_top_group_create);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void refreshFilterState() {
        // Both the title icon and the pop-menu filter row show the saved filter flag; filterLayout
        // must already exist, so this runs only after initPopMenu.
        if (BluedPreferences.isFilterEnabled()) {
            titleRightImage.setImageResource(R.drawable.nearby_top_filter_y);

            filterLayout.setLeftIcon(R.drawable.find_pop_filter_open);
            filterLayout.setRightCountText(getString(R.string.opened));
        } else {
            titleRightImage.setImageResource(R.drawable.nearby_top_filter_no);

            filterLayout.setLeftIcon(R.drawable.find_pop_filter_close);
            filterLayout.setRightCountText(getString(R.string.closed));
        }
    }

    /**
     * The page count comes from the titles array, so adding a page means adding its title here and
     * a case to getItem.
     */
    public class MyAdapter extends FragmentPagerAdapter {
        private String[] titles = null;

        public MyAdapter(FragmentManager fm) {
            super(fm);
            // Reads resources through the activity field, which onCreateView sets before
            // initViewPager constructs this adapter.
            titles = new String[]{
                    activity.getResources().getString(R.string.friends_distance_people),
                    activity.getResources().getString(R.string.find_page_groups)
            };
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Expects a position from 0 to getCount() - 1, as the pager supplies; any other value
            // throws ArrayIndexOutOfBoundsException.
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // A FragmentPagerAdapter calls this only when the child fragment manager has no
            // fragment yet for the position, so a new instance is built for each of positions 0
            // and 1.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    DistanceFragment distanceFragment = new DistanceFragment();
                    fragment = distanceFragment;
                    // The people list can ask this fragment to show or hide the filter guide;
                    // hiding needs no action here.
                    distanceFragment.setFilterGuideListener(new DistanceFragment.OnShowFindFilterGuideListener() {
                        @Override
                        public void hideGuide() {

                        }

                        @Override
                        public void showGuide() {
                            showFilterGuide();
                        }
                    });
                    break;

                case 1:
                    fragment = new GroupNearbyRecommendFragment();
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

    private void showFilterGuide() {
    }
}
