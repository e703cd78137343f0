/*
 * Shows the signed-in user's own profile tab: a header with name, avatar, badge and counts, list
 * rows for visitors, private photos, friends and blacklist, and icons for which email, phone and
 * Google accounts are bound. The root view is built once and reused, and views are first filled
 * from the shared login result in UserInfo. Each onStart fetches fresh user info, copies it back
 * into that shared login result and notifies SystemSettingObserver; onUserInfoChanged, the
 * observer callback this fragment implements, redraws the header from that shared state. A chat
 * session listener keeps the unread badge on the visitors row in step with session 4. Taps route
 * to other screens through TerminalActivity or a target's own launcher.
 */
package com.bramevo.international.ui.setting.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.android.chat.listener.SingleSessionListener;
import com.bramevo.android.chat.model.SessionModel;
import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.BlueAppLocal;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.FileCache;
import com.bramevo.international.BluedConstant;
import com.bramevo.international.R;
import com.bramevo.international.customview.IconTextArrowLayout;
import com.bramevo.international.dataCollect.DataCollectManager;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.manager.ThreadPoolRunnable;
import com.bramevo.international.model.BluedAlbum;
import com.bramevo.international.ui.find.fragment.AboutMeFragment;
import com.bramevo.international.ui.find.observer.SystemSettingObserver;
import com.bramevo.international.ui.group.MyGroupListsFragment;
import com.bramevo.international.ui.login_register.LoginRegisterTools;
import com.bramevo.international.ui.msg.controller.tools.ChatHelperV4;
import com.bramevo.international.ui.user.fragment.FansFragment;
import com.bramevo.international.ui.user.fragment.FocusFragment;
import com.bramevo.international.ui.user.fragment.FollowedFragment;
import com.bramevo.international.ui.user.fragment.UserInfoFragment;
import com.bramevo.international.ui.user.model.UserInfoEntity;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.BiaoCommonUtils;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.utils.StringDealwith;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.LinkedList;

/**
 *  设置页
 */
public class SystemSettingFragment extends BaseFragment implements View.OnClickListener, SingleSessionListener, SystemSettingObserver.ISystemSettingObserver {

    private static final String TAG = SystemSettingFragment.class.getSimpleName();

    /**
     * Kept for the fragment's whole life, so a second onCreateView returns the same tree with its
     * listeners and filled values instead of inflating again.
     */
    private View rootView;
    /**
     * Reassigned on every onCreateView and used for locale checks and launching the account
     * screen.
     */
    private Context context;

    private TextView titleLeftText;
    private TextView titleRightText;

    /**
     * Built in initUserInfoViews and closed in onUIFinish when the user info request ends.
     */
    private Dialog loadingDialog;
    private View nameLayout;
    private ImageView verifyIcon;
    private ImageView googleIcon;
    private TextView nameText;
    private TextView followingCountText;
    private TextView userCompleteRateText;
    private TextView followerCountText;
    private TextView groupCountText;
    private RoundedImageView avatarView;
    private IconTextArrowLayout friendItem;
    private IconTextArrowLayout blackListItem;
    private TextView followTextView;
    private TextView fansTextView;
    private TextView groupTextView;
    private TextView blueIdText;

    /**
     * Red dot on the account row; visible until the row is tapped once, a choice persisted through
     * BluedPreferences.
     */
    private ImageView myAccountDot;
    private ImageView emailIcon;
    private ImageView phoneIcon;

    private LinearLayout followingLayout;
    private LinearLayout followerLayout;
    private LinearLayout groupLayout;
    private LinearLayout myAccountLayout;
    private IconTextArrowLayout privateLockItem;
    private IconTextArrowLayout lookMeItem;
    /**
     * 显示userInfo的用户相册集合
     */
    public LinkedList<BluedAlbum> albums = new LinkedList<>();
    /**
     * Default denominator for the blacklist row, used when the server gives no limit; for example
     * a count of "3" shows as "3/50".
     */
    private String countSuffix = "/" + 50;

    /**
     * Only the first call inflates, wires views and registers both listeners, so repeated view
     * creation never adds duplicate registrations that onDestroy would have to undo.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_system_setting, null);

            initTitleBar();

            initUserInfoViews();

            SystemSettingObserver.getInstance().registerObserver(this);

            ChatHelperV4.getInstance().registerSessionListener(this);
        } else {
            // A view can have only one parent, so the cached root is detached from its old
            // container before it is returned and attached again; adding it while still attached
            // would throw.
            if (rootView.getParent() != null) {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }


    /**
     * Runs on every return to the foreground, after the view exists, so the server fetch and the
     * account icons reflect changes made on other screens.
     */
    @Override
    public void onStart() {
        requestUserInfo();
        refreshAccountStatus();
        super.onStart();
    }

    /**
     * Undoes the two registrations made in the first onCreateView; they are tied to the fragment's
     * life, not the view's, because the root view outlives view recreation.
     */
    @Override
    public void onDestroy() {
        SystemSettingObserver.getInstance().unregisterObserver(this);
        ChatHelperV4.getInstance().unregisterSessionListener(this);
        super.onDestroy();
    }

    /**
     * The left title item is hidden and the right one becomes the entry to the full settings
     * screen handled in onClick.
     */
    private void initTitleBar() {
        ((TextView) rootView.findViewById(R.id.ctt_center)).setText(R.string.mine);

        titleLeftText = (TextView) rootView.findViewById(R.id.ctt_left);
        titleLeftText.setVisibility(View.GONE);

        titleRightText = (TextView) rootView.findViewById(R.id.ctt_right);
        titleRightText.setOnClickListener(this);
        titleRightText.setText(R.string.icon_common_setting);
    }

    /**
     * Fills every header field from the cached login result so the screen shows data before the
     * network reply arrives; the counts are strings, so they are displayed as given.
     */
    private void initUserInfoViews() {
        nameLayout = rootView.findViewById(R.id.viewName);
        nameLayout.setOnClickListener(this);

        followingCountText = (TextView) rootView.findViewById(R.id.tv_following_count);
        followingCountText.setText(UserInfo.getInstance().getLoginResult().getFollowedCount());
        followerCountText = (TextView) rootView.findViewById(R.id.tv_follower_count);
        followerCountText.setText(UserInfo.getInstance().getLoginResult().getFollowerCount());
        groupCountText = (TextView) rootView.findViewById(R.id.tv_group_count);
        groupCountText.setText(UserInfo.getInstance().getLoginResult().getGroupsCount());
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        nameText.setText(UserInfo.getInstance().getLoginResult().getName());

        followingLayout = (LinearLayout) rootView.findViewById(R.id.ll_following);
        followingLayout.setOnClickListener(this);
        followerLayout = (LinearLayout) rootView.findViewById(R.id.ll_follower);
        followerLayout.setOnClickListener(this);
        groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
        groupLayout.setOnClickListener(this);
        verifyIcon = (ImageView) rootView.findViewById(R.id.img_verify);

        googleIcon = (ImageView) rootView.findViewById(R.id.img_icon_google);

        // Same badge call as in the reply handler and onUserInfoChanged, but with a different
        // final argument.
        CommonMethod.setVerifyIcon(verifyIcon, UserInfo.getInstance().getLoginResult().getVBadge(), "", 1);
        avatarView = (RoundedImageView) rootView.findViewById(R.id.header_view);
        loadingDialog = CommonMethod.getLoadingDialog(getActivity());

        initLookMeItem();
        initPrivateLockItem();
        initFriendItem();
        initBlackListItem();

        followTextView = (TextView) rootView.findViewById(R.id.tv_text_follow);
        fansTextView = (TextView) rootView.findViewById(R.id.tv_text_fans);
        groupTextView = (TextView) rootView.findViewById(R.id.tv_text_group);
        // On a US locale the three labels switch to upper-case string resources; onUserInfoChanged
        // later replaces them with hard-coded text for English and French.
        if(BiaoCommonUtils.isUsLocale(context)) {
            followTextView.setText(R.string.following_upper);
            fansTextView.setText(R.string.fans_upper);
            groupTextView.setText(R.string.group_upper);
        }


        userCompleteRateText = (TextView) rootView.findViewById(R.id.user_complete_rate);

        blueIdText = (TextView) rootView.findViewById(R.id.tv_blued_id);

        emailIcon = (ImageView) rootView.findViewById(R.id.img_icon_email);
        phoneIcon = (ImageView) rootView.findViewById(R.id.img_icon_phone);
        myAccountLayout = (LinearLayout) rootView.findViewById(R.id.ll_my_account);
        myAccountLayout.setOnClickListener(this);
        myAccountDot = (ImageView) rootView.findViewById(R.id.me_my_account_dot);

        // The dot stays hidden on later creations once the account row has been tapped and the
        // flag saved.
        if (!BluedPreferences.isMyAccountClicked()) {
            myAccountDot.setVisibility(View.VISIBLE);
        } else {
            myAccountDot.setVisibility(View.GONE);
        }

        refreshUserState();
    }

    /**
     * 初始化看过我的item
     */
    private void initLookMeItem() {
        // Only the listener is set here; the right-hand badge is driven later by
        // onSessionDataChanged and onSessionRemoved.
        lookMeItem = (IconTextArrowLayout)rootView.findViewById(R.id.me_set_ll_lookme);
        lookMeItem.setOnClickListener(this);
    }

    /**
     * 我的好友item初始化
     */
    private void initFriendItem() {
        friendItem = (IconTextArrowLayout) rootView.findViewById(R.id.ll_my_friend);
        friendItem.setLeftIcon(R.drawable.me_set_myfriend);
        friendItem.setMidText(R.string.my_friend);
        // The right text starts with the cached friend count and is redrawn by onUserInfoChanged.
        friendItem.setRightCountText(UserInfo.getInstance().getLoginResult().getFriendCount());
        friendItem.setOnClickListener(this);
    }

    /**
     * 黑名单item初始化
     */
    private void initBlackListItem() {
        blackListItem = (IconTextArrowLayout) rootView.findViewById(R.id.ll_black_list);
        blackListItem.setLeftIcon(R.drawable.me_set_blocked);
        blackListItem.setMidText(R.string.my_black_list);
        // A missing count reads as zero; for example an empty value shows "0/50" and "7" shows
        // "7/50". The limit here is always 50, unlike onUserInfoChanged, which prefers the
        // server's limit.
        if (StringDealwith.isNullOrEmpty(UserInfo.getInstance().getLoginResult().getBlackCount())) {
            blackListItem.setRightCountText("0" + "/" + 50);
        } else {
            blackListItem.setRightCountText(UserInfo.getInstance().getLoginResult().getBlackCount() + "/" + 50);
        }
        blackListItem.setOnClickListener(this);
    }

    /**
     * 私密照设置item初始化
     */
    private void initPrivateLockItem() {
        privateLockItem = (IconTextArrowLayout)rootView.findViewById(R.id.me_set_ll_private_lock);
        privateLockItem.setLeftIcon(R.drawable.me_set_lock);
        privateLockItem.setMidText(R.string.private_photos_sharing);
        privateLockItem.setOnClickListener(this);
    }

    /**
     * Every branch either opens another screen or updates a persisted flag; ids not listed fall
     * through and do nothing.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO auto-tracking agent before dispatching on the view
        // id.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ctt_right: {
                // Persists that the settings entry has been opened before the settings screen is
                // shown.
                BluedPreferences.setSettingClicked(true);
                TerminalActivity.showFragment(getActivity(), SettingAllFragment.class, null);
                break;
            }
            case R.id.viewName:
                UserInfoFragment.startWithBadge(getActivity(), UserInfo.getInstance().getLoginResult().getUid(), UserInfo.getInstance().getUsername(), UserInfo.getInstance().getLoginResult().getAvatar(), UserInfo.getInstance().getLoginResult().getVBadge());
                break;
            case R.id.ll_following: {
                // Records a timestamped analytics event before opening the list.
                DataCollectManager.getInstance().recordEvent("PL", System.currentTimeMillis(), null);

                // Shared static set to 0 here and to 1 in the follower branch, just before each
                // list is opened.
                BluedConstant.followListType = 0;
                Bundle bundle = new Bundle();
                bundle.putString(FollowedFragment.uidKey, UserInfo.getInstance().getLoginResult().getUid());
                TerminalActivity.showFragment(getActivity(), FocusFragment.class, bundle);
                break;
            }
            case R.id.ll_follower: {
                DataCollectManager.getInstance().recordEvent("PF", System.currentTimeMillis(), null);

                BluedConstant.followListType = 1;
                Bundle bundle = new Bundle();
                bundle.putString(FansFragment.uidKey, UserInfo.getInstance().getLoginResult().getUid());
                TerminalActivity.showFragment(getActivity(), FansFragment.class, bundle);
                break;
            }
            case R.id.ll_group: {
                Bundle bundle = new Bundle();
                // The group list receives the uid under the literal key "uid", not under a class
                // constant as the two lists above do.
                bundle.putString("uid", UserInfo.getInstance().getLoginResult().getUid());
                TerminalActivity.showFragment(getActivity(), MyGroupListsFragment.class, bundle);
                break;
            }
            case R.id.me_set_ll_lookme:
                DataCollectManager.getInstance().recordEvent("PV", System.currentTimeMillis(), null);
                // Zeroes the stored visitor count and clears unread on session 4, the same session
                // the listener methods below watch.
                BluedPreferences.setLookMeUnreadCount(0);
                ChatHelperV4.getInstance().clearSessionUnread(4L);
                TerminalActivity.showFragment(getActivity(), AboutMeFragment.class, null);
                break;
            case R.id.me_set_ll_private_lock:
                PrivatePhotoSettingFragment.launch(getContext());
                break;
            case R.id.ll_my_friend:
                DataCollectManager.getInstance().recordEvent("BU", System.currentTimeMillis(), null);
                TerminalActivity.showFragment(getActivity(), FriendslistFragment.class, null);
                break;
            case R.id.ll_black_list:
                TerminalActivity.showFragment(getActivity(), BlacklistFragment.class, null);
                break;
            // Hides the dot at once and saves the flag so the check in initUserInfoViews keeps it
            // hidden later.
            case R.id.ll_my_account:
                // 去掉红点
                myAccountDot.setVisibility(View.GONE);
                BluedPreferences.setMyAccountClicked(true);
                MyAccountFragment.start(context);
                break;
        }
    }

    /**
     * Ignores every session except id 4, and posts to the UI handler so the visitor row is only
     * touched on the main thread; for example 150 unread shows "99+", 7 shows "7" and 0 hides the
     * badge.
     */
    @Override
    public void onSessionDataChanged(final SessionModel sessionModel) {
        if (sessionModel != null && sessionModel.sessionId == 4) {
            AppInfo.getUIHandler().post(new ThreadPoolRunnable("session_data_changed") {

                @Override
                public void run() {
                    super.run();
                    // 显示未读数
                    if (sessionModel.noReadMsgCount > 0) {
                        lookMeItem.setRightTextVisibility(View.VISIBLE);
                        if (sessionModel.noReadMsgCount > 99) {
                            lookMeItem.setRightBadgeText("99+");
                        } else {
                            lookMeItem.setRightBadgeText(sessionModel.noReadMsgCount);
                        }
                    } else {
                        lookMeItem.setRightTextVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onSessionRemoved(final short sessionType, final long sessionId) {
        // Only a removed session of type 1 with id 4 hides the visitor badge; the view change is
        // posted to the UI thread as above.
        if (sessionType == 1 && sessionId == 4) {
            AppInfo.getUIHandler().post(new ThreadPoolRunnable("onSessionRemoved") {

                @Override
                public void run() {
                    super.run();
                    lookMeItem.setRightTextVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 获取uerInfo
     */
    public void requestUserInfo() {
        // Fetches the signed-in user's own profile by uid, with the reply handled by
        // userInfoHandler below.
        CommonHttpUtils.getUserInfo(userInfoHandler, UserInfo.getInstance().getLoginResult().getUid(), "", fragmentActive);
    }

    /**
     * Built in the field initializer, which runs after the BaseFragment constructor, so
     * fragmentActive already holds its value when it is passed here.
     */
    public StringHttpResponseHandler userInfoHandler = new BluedUIHttpResponse<BluedEntityA<UserInfoEntity>>(fragmentActive) {

        @Override
        protected void onUIUpdate(BluedEntityA<UserInfoEntity> entity) {
            handleUserInfo(entity);
        }

        protected void handleUserInfo(BluedEntityA<UserInfoEntity> userinfoEntity) {
            // A reply that arrives after logout is dropped, so a signed-out state is not refilled
            // with profile data.
            if (UserInfo.getInstance().isLoggedIn()) {
                if (userinfoEntity.hasData()) {
                    // Only the first element of the returned list is used.
                    UserInfoEntity entity = userinfoEntity.data.get(0);
                    if (entity != null) {
                        // Writes the reply into the shared login result, the same object
                        // initUserInfoViews and onUserInfoChanged read from.
                        UserInfo.getInstance().getLoginResult().setName(entity.name);
                        UserInfo.getInstance().getLoginResult().setDescription(entity.description);
                        UserInfo.getInstance().getLoginResult().setFollowedCount(entity.followed_count);
                        UserInfo.getInstance().getLoginResult().setFollowerCount(entity.followers_count);
                        UserInfo.getInstance().getLoginResult().setGroupsCount(entity.groups_count);
                        UserInfo.getInstance().getLoginResult().setFriendCount(entity.friends_count);
                        UserInfo.getInstance().getLoginResult().setBlackCount(entity.black_count);
                        UserInfo.getInstance().getLoginResult().setBlackMax(entity.black_allowed_count);
                        UserInfo.getInstance().getLoginResult().setAvatarPid(entity.avatar_pid);
                        UserInfo.getInstance().getLoginResult().setAvatar(entity.avatar);
                        UserInfo.getInstance().getLoginResult().setAlbum(entity.album);
                        UserInfo.getInstance().getLoginResult().setVerify(entity.verify);
                        UserInfo.getInstance().getLoginResult().setVBadge(entity.vbadge);
                        UserInfo.getInstance().getLoginResult().setTags(entity.tags);

                        // The whole reply is serialized to JSON and cached under the simple name
                        // of UserInfoFragment.
                        Gson gson = new Gson();
                        FileCache.put(UserInfoFragment.class.getSimpleName(), gson.toJson(userinfoEntity));

                        // Status "0" or "2" clears the stored Instagram settings, "1" marks it
                        // bound with name and sync flag, and any other value leaves them as they
                        // were.
                        if ("0".equals(entity.instagram_status) || "2".equals(entity.instagram_status)) {
                            UserInfo.getInstance().clearInstagramConfig();
                        } else if ("1".equals(entity.instagram_status)) {
                            UserInfo.getInstance().setInstagramBound(true);
                            UserInfo.getInstance().setInstagramUsername(entity.instagram_name);
                            UserInfo.getInstance().setInstagramSynced("1".equals(entity.instagram_sync));
                        }

                        refreshUserState();
                        CommonMethod.setVerifyIcon(verifyIcon, entity.vbadge, "", 3);
                        // Observers are notified after the album list is cleared and before it is
                        // refilled below.
                        albums.clear();
                        SystemSettingObserver.getInstance().notifyObservers();
                        // 显示前6个相册
                        final int albumsDisplaySize = entity.album.length < 6 ? entity.album.length : 6;
                        for (int i = 0; i < albumsDisplaySize; i++) {
                            BluedAlbum album = new BluedAlbum();
                            album.setUrl(entity.album[i].url);
                            album.setPid(entity.album[i].pid);
                            albums.add(album);
                        }

                        // A negative rate leaves the previous text in place; a rate of 80 shows
                        // "80%".
                        if (entity.complete_rate >= 0) {
                            userCompleteRateText.setText(entity.complete_rate + "%");
                        }

                        // The ID line shows only when fast_id is non-empty and is hidden
                        // otherwise, so a stale ID never stays visible.
                        if (!TextUtils.isEmpty(entity.fast_id)) {
                            blueIdText.setText("ID: " + entity.fast_id);
                            blueIdText.setVisibility(View.VISIBLE);
                        } else {
                            blueIdText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        // Runs once the request ends, whatever the outcome, so the loading dialog is closed on
        // failure too.
        @Override
        protected void onUIFinish() {
            super.onUIFinish();
            CommonMethod.closeDialog(loadingDialog);
        }

    };

    private void refreshUserState() {
    }

    /**
     * 刷新账号状态
     */
    private void refreshAccountStatus() {
        updateAccountIcons();
    }

    /**
     * Each icon pair reflects the current binding: email and phone when their stored value is
     * non-empty, Google when a binding record exists.
     */
    private void updateAccountIcons() {
        if (!TextUtils.isEmpty(LoginRegisterTools.getBoundEmail())) {
            emailIcon.setImageResource(R.drawable.account_icon_email_yes);
        } else {
            emailIcon.setImageResource(R.drawable.account_icon_email_no);
        }

        if (!StringDealwith.isNullOrEmpty(LoginRegisterTools.getBoundMobile())) {
            phoneIcon.setImageResource(R.drawable.account_icon_phone_yes);
        } else {
            phoneIcon.setImageResource(R.drawable.account_icon_phone_no);
        }

        if (LoginRegisterTools.getBindingThird("google") != null) {
            googleIcon.setImageResource(R.drawable.account_icon_google_yes);
        } else {
            googleIcon.setImageResource(R.drawable.account_icon_google_no);
        }
    }

    /**
     * 根据当前登录信息刷新界面
     */
    @Override
    public void onUserInfoChanged() {
        // With no login result the header resets to empty name, zero counts and "0/50"; labels are
        // set only for English and French, so other languages keep their earlier text.
        if (UserInfo.getInstance().getLoginResult() == null) {
            nameText.setText("");
            followingCountText.setText("0");
            followerCountText.setText("0");
            groupCountText.setText("0");

            friendItem.setRightCountText("0");
            blackListItem.setRightCountText("0" + countSuffix);

            if(BlueAppLocal.getDefault().getLanguage().equals("en")) {
                followTextView.setText("FOLLOWING");
                fansTextView.setText("FOLLOWER");
                groupTextView.setText("GROUP");
            } else if(BlueAppLocal.getDefault().getLanguage().equals("fr")) {
                followTextView.setText("ABONNEMENT");
                fansTextView.setText("ABONNÉ");
                groupTextView.setText("GROUPE");
            }
        } else {
            nameText.setText(UserInfo.getInstance().getLoginResult().getName());

            followingCountText.setText(UserInfo.getInstance().getLoginResult().getFollowedCount());
            followerCountText.setText(UserInfo.getInstance().getLoginResult().getFollowerCount());
            groupCountText.setText(UserInfo.getInstance().getLoginResult().getGroupsCount());

            friendItem.setRightCountText(UserInfo.getInstance().getLoginResult().getFriendCount());
            // A server-provided limit wins over the default; for example count "3" with limit
            // "100" shows "3/100", and with an empty limit "3/50".
            String blackMax = UserInfo.getInstance().getLoginResult().getBlackMax();
            String blackCount = UserInfo.getInstance().getLoginResult().getBlackCount();
            blackListItem.setRightCountText(blackCount + (StringDealwith.isNullOrEmpty(blackMax) ? countSuffix : "/" + blackMax));

            LoadOptions loadOptions = new LoadOptions();
            loadOptions.failImageResId = R.drawable.user_bg_round;
            loadOptions.defaultImageResId = R.drawable.user_bg_round;
            // Both the default and the failure image are the round placeholder, so a missing
            // avatar URL still shows a shape.
            avatarView.loadImage(ImageUtils
                    .appendSizeSuffix(0, UserInfo.getInstance().getLoginResult().getAvatar()), loadOptions, null);

            CommonMethod.setVerifyIcon(verifyIcon, UserInfo.getInstance().getLoginResult().getVBadge(), "", 3);
            // Labels turn plural only for counts above one; a count that fails to parse counts as
            // zero, so "1" gives "FOLLOWER" and "2" gives "FOLLOWERS". The English following label
            // never changes, while the French one follows the followed count.
            if(BlueAppLocal.getDefault().getLanguage().equals("en")) {
                followTextView.setText("FOLLOWING");
                fansTextView.setText(StringDealwith.parseIntOrDefault(UserInfo.getInstance().getLoginResult().getFollowerCount(), 0) > 1 ? "FOLLOWERS" : "FOLLOWER");
                groupTextView.setText(StringDealwith.parseIntOrDefault(UserInfo.getInstance().getLoginResult().getGroupsCount(), 0) > 1 ? "GROUPS" : "GROUP");
            } else if(BlueAppLocal.getDefault().getLanguage().equals("fr")) {
                followTextView.setText(StringDealwith.parseIntOrDefault(UserInfo.getInstance().getLoginResult().getFollowedCount(), 0) > 1 ? "ABONNEMENTS" : "ABONNEMENT");
                fansTextView.setText(StringDealwith.parseIntOrDefault(UserInfo.getInstance().getLoginResult().getFollowerCount(), 0) > 1 ? "ABONNÉS" : "ABONNÉ");
                groupTextView.setText(StringDealwith.parseIntOrDefault(UserInfo.getInstance().getLoginResult().getGroupsCount(), 0) > 1 ? "GROUPES" : "GROUPE");
            }
        }
    }

    /**
     * Public entry that redraws the header by running the same steps as the observer callback.
     */
    public void onUserInfoRefresh() {
        onUserInfoChanged();
    }

}
