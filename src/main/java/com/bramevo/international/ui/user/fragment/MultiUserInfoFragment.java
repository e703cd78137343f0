/*
 * Opens a swipeable pager of user profiles, one UserInfoFragment per user, built from a caller's
 * list of items. A static open method runs first: it reads uid, name and avatar by reflection from
 * the fields named in each item's ToUserInfo annotation into the static pendingUsers list. It also
 * stores the grouping values and the listener in statics, then shows this fragment in
 * TerminalActivity. onCreate moves the pending values into the new instance, and the pager adapter
 * builds each page's arguments from that list. On destroy the current page is mapped back to a row
 * of the caller's list and reported through SlideResultListener and LiveEventBus.
 */
package com.bramevo.international.ui.user.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.bramevo.international.anno.ToUserInfo;
import com.bramevo.international.ui.find.adapter.DistanceMoreUserAdapter;
import com.bramevo.international.ui.find.adapter.FriendsGird4Adapter;
import com.bramevo.international.ui.find.model.DistanceMoreUser;
import com.bramevo.international.ui.find.model.LineItem;
import com.bramevo.international.ui.find.model.MultiBaseItem;
import com.bramevo.international.ui.user.model.UserInformation;
import com.bramevo.international.ui.user.view.RegionalScrollViewPage;
import com.bramevo.international.ui.user.view.SlideResultListener;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.ReceiverAction;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MultiUserInfoFragment extends BaseFragment {

    private View rootView;
    private Activity activity;
    private List<UserInformation> users;
    private RegionalScrollViewPage viewPager;
    private FragmentAdapter pagerAdapter;
    private int startIndex;
    /**
     * Last caller row reported to the listener in onDestroy.
     */
    private static int selectedPosition;
    private SlideResultListener listener;
    private int fromCode = 0;
    /**
     * Users per caller row: 1 for open, the largest row seen in openFromItems. It is used to turn
     * a page distance into a row distance.
     */
    private static int groupSize;
    /**
     * Caller's index of the row that was tapped.
     */
    private static int startPosition;
    /**
     * Index of the tapped user inside its row as passed by the caller; 0 for open.
     */
    private static int offset;
    /**
     * Running count of users collected by openFromItems; it gives the start page when the tapped
     * row is reached.
     */
    private static int pageOffset = 0;
    // This instance's own copies of groupSize, offset and startPosition, taken in onCreate
    private int ownGroupSize;
    private int ownOffset;
    private int ownStartPosition;

    // Filled by the static open methods and taken over by the new instance in onCreate
    private static ArrayList<UserInformation> pendingUsers;
    private static SlideResultListener pendingListener;

    /**
     * Each item becomes one page, and startIndex is both the first page shown and the base row
     * reported back. A null or empty list returns without showing anything.
     */
    public static void open(Context context, List<?> userItems, int startIndex,
                            int fromCode, SlideResultListener listener) {
        Bundle bundle = new Bundle();
        bundle.putInt("Position", startIndex);
        bundle.putInt("from_code", fromCode);
        offset = 0;
        if (userItems == null || userItems.size() < 1) {
            return;
        }

        startPosition = startIndex;
        groupSize = 1;

        collectUsers(userItems);
        pendingListener = listener;

        UserInfoFragment.privacyMode = false;
        TerminalActivity.initArguments(bundle);
        TerminalActivity.showFragment(context, MultiUserInfoFragment.class, bundle);
    }

    /**
     * The static list is reused. Null items and items whose class lacks ToUserInfo are skipped,
     * which shifts later pages: with items [A, null, B], B becomes page 1.
     */
    private static void collectUsers(List<?> userItems) {
        if (pendingUsers == null) {
            pendingUsers = new ArrayList<>(userItems.size());
        } else {
            pendingUsers.clear();
        }

        // A reflection failure ends collection at that item; users collected before it are kept
        // and the exception is printed.
        try {
            for (Object userItem : userItems) {
                if (userItem == null) {
                    continue;
                }

                ToUserInfo toUserInfo = userItem.getClass().getAnnotation(ToUserInfo.class);
                if (toUserInfo != null) {
                    pendingUsers.add(readUserInfo(toUserInfo, userItem));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each non-empty annotation attribute names a field declared in the item's own class, since
     * getDeclaredField does not search superclasses; that field must hold a String. An empty
     * attribute leaves the property unset, and any failure is thrown to the caller.
     */
    private static UserInformation readUserInfo(ToUserInfo toUserInfo, Object userItem) throws Exception {
        UserInformation user = new UserInformation();

        String uIDAttr = toUserInfo.uid();
        String uNameAttr = toUserInfo.name();
        String uAvatarAttr = toUserInfo.avatar();

        if (TextUtils.isEmpty(uIDAttr) == false) {
            Field uIDField = userItem.getClass().getDeclaredField(uIDAttr);
            uIDField.setAccessible(true);
            String uID = (String) uIDField.get(userItem);
            LogUtils.logDefault("反射执行方法 uID = " + uID);
            user.setUid(uID);
        }
        if (TextUtils.isEmpty(uNameAttr) == false) {
            Field uNameField = userItem.getClass().getDeclaredField(uNameAttr);
            uNameField.setAccessible(true);
            String uName = (String) uNameField.get(userItem);
            LogUtils.logDefault("反射执行方法 uName = " + uName);
            user.setName(uName);
        }
        if (TextUtils.isEmpty(uAvatarAttr) == false) {
            Field uAvatarField = userItem.getClass().getDeclaredField(uAvatarAttr);
            uAvatarField.setAccessible(true);
            String uAvatar = (String) uAvatarField.get(userItem);
            LogUtils.logDefault("反射执行方法 uAvatar = " + uAvatar);
            user.setAvatar(uAvatar);
        }

        return user;
    }

    /**
     * Flattens rows that each hold a list of users (LineItems of the matching dataType,
     * DistanceItems and DistanceNearbyItems) into one page per user. The start page is put in the
     * bundle when the tapped row is reached; if it never is, onCreate falls back to page 0.
     */
    public static void openFromItems(Context context, List<?> userItems, int startIndex,
                                        int paramOffset, int fromCode, MultiBaseItem.DataType dataType, SlideResultListener listener) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_code", fromCode);
        pendingListener = listener;

        startPosition = startIndex;
        groupSize = 1;
        offset = paramOffset;

        if (userItems == null || userItems.size() < 1) {
            return;
        }

        if (pendingUsers == null) {
            pendingUsers = new ArrayList<>(userItems.size() * 4);
        } else {
            pendingUsers.clear();
        }

        // The page count starts from zero for every call.
        pageOffset = 0;

        for (int i = 0; i < userItems.size(); i++) {
            final Object userItem = userItems.get(i);

            // LineItems of another data type add no pages and do not move pageOffset.
            if (userItem instanceof LineItem) {
                LineItem lineItem = (LineItem) userItems.get(i);
                if (lineItem.dataType == dataType) {
                    appendUsers(lineItem.users, i, startIndex, paramOffset, bundle);
                }
            } else if (userItem instanceof DistanceMoreUserAdapter.DistanceItem) {
                appendUsers(((DistanceMoreUserAdapter.DistanceItem) userItems.get(i)).users,
                        i, startIndex, paramOffset, bundle);
            } else if (userItem instanceof FriendsGird4Adapter.DistanceNearbyItem) {
                appendUsers(((FriendsGird4Adapter.DistanceNearbyItem) userItems.get(i)).users,
                        i, startIndex, paramOffset, bundle);
            } else if (userItem instanceof DistanceMoreUser) {
                // A list of DistanceMoreUser items directly is one group: passing startIndex as
                // the cursor makes the start page pageOffset 0 plus paramOffset, and the loop
                // stops.
                appendUsers(userItems, startIndex, startIndex, paramOffset, bundle);
                break;
            }
        }
        pendingListener = listener;

        UserInfoFragment.privacyMode = false;
        TerminalActivity.initArguments(bundle);
        TerminalActivity.showFragment(context, MultiUserInfoFragment.class, bundle);
    }

    @SuppressWarnings("rawtypes")
    private static void appendUsers(List items, int cursor, int startIndex, int paramOffset, Bundle bundle) {
        if (groupSize < items.size()) {
            groupSize = items.size();
        }

        if (cursor == startIndex) {
            pageOffset += paramOffset;
            bundle.putInt("Position", pageOffset);
        }

        try {
            for (Object obj : items) {
                ToUserInfo toUserInfo = obj.getClass().getAnnotation(ToUserInfo.class);
                if (toUserInfo != null) {
                    pendingUsers.add(readUserInfo(toUserInfo, obj));
                    pageOffset++;
                }
            }
        } catch (Exception e) {}
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (activity == null) {
            activity = getActivity();
        }

        Bundle bundle = getArguments();

        if (pendingUsers != null && users == null) {
            users = new ArrayList<>(pendingUsers.size());
            users.addAll(pendingUsers);
            pendingUsers.clear();
            pendingUsers = null;
        }

        if (pendingListener != null) {
            listener = pendingListener;
            pendingListener = null;
        }

        startIndex = bundle.getInt("Position", 0);
        fromCode = bundle.getInt("from_code", 0);
        ownGroupSize = groupSize;
        ownOffset = offset;
        ownStartPosition = startPosition;

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view and pager are built once and reused; on reuse the view is detached from
        // its old parent first.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_multiuser_info, container, false);

            initViewPager();
        } else {
            if (rootView.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) rootView.getParent();
                viewGroup.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A state-saving pager adapter with one page per collected user.
     */
    class FragmentAdapter extends FragmentStatePagerAdapter {

        private FragmentAdapter(FragmentManager childFragmentManager) {
            super(childFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new UserInfoFragment whose arguments come from buildArguments.
            Bundle bundle = buildArguments(position);
            UserInfoFragment userInfoFragment = (UserInfoFragment) Fragment.instantiate(activity, UserInfoFragment.class.getName(), bundle);
            userInfoFragment.setArguments(bundle);
            return userInfoFragment;
        }

        @Override
        public int getCount() {
            return users != null ? users.size() : 0;
        }
    }

    @Override
    public void onDestroy() {
        // Maps the page distance from the start back to caller rows, with Java integer division
        // truncating toward zero. For groups of 4 a partial row is rounded using the tapped user's
        // offset. For example, with startIndex 9, ownOffset 1 and page 12, the distance is 3 and
        // offset1 is 3; 1 + 3 > 3 gives one row forward. With page 7, the distance is -2 and -2 +
        // 1 < 0 gives one row back.
        if (listener != null && viewPager != null && ownGroupSize != 0) {
            int offset0 = (viewPager.getCurrentItem() - startIndex) / ownGroupSize;
            int offset1 = (viewPager.getCurrentItem() - startIndex) % ownGroupSize;
            if (ownGroupSize == 4 && offset1 != 0) {
                if (viewPager.getCurrentItem() > startIndex && ownOffset + offset1 > ownGroupSize - 1) {
                    offset0++;
                } else if (viewPager.getCurrentItem() < startIndex && offset1 + ownOffset < 0) {
                    offset0--;
                }
            }

            // The raw pager page goes on the event bus, while the listener gets the caller row:
            // the start row plus the row distance.
            LiveEventBus.get().with(ReceiverAction.positionExtra).setValue(viewPager.getCurrentItem());
            selectedPosition = offset0 + ownStartPosition;
            listener.onSlideResult(selectedPosition);
            UserInfoFragment.privacyMode = false;
        }

        super.onDestroy();
    }

    /**
     * The start page is set right after the adapter, and up to 2 pages are kept on each side of
     * it. The split line is placed at two thirds of the screen height.
     */
    private void initViewPager() {
        viewPager = (RegionalScrollViewPage) rootView.findViewById(R.id.main_find_viewpager);
        pagerAdapter = new FragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startIndex);

        viewPager.setOffscreenPageLimit(2);
        viewPager.setSplitLine(AppInfo.screenHeight * 2 / 3, false);
    }

    /**
     * A position outside the list yields null uid, name, avatar and badge. Only the start page
     * gets Loading true, and "user" is always put as null.
     */
    private Bundle buildArguments(int position) {
        String uid = null;
        String name = null;
        String avatar = null;
        String vBadge = null;
        int fromCode = this.fromCode;
        boolean loading = false;

        if (users != null && position < users.size()) {
            UserInformation user = users.get(position);
            uid = user.getUid();
            name = user.getName();
            avatar = user.getAvatar();
            vBadge = user.getVBadge();
        }

        if (position == startIndex) {
            loading = true;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("user", null);
        bundle.putString("uid", uid);
        bundle.putString("nickname", name);
        bundle.putString("avatar", avatar);
        bundle.putString("vBadge", vBadge);
        bundle.putInt("from_code", fromCode);
        bundle.putBoolean("Loading", loading);

        return bundle;
    }

}
