/*
 * Shows one user's profile page inside a TerminalActivity. Static start methods pack the target
 * user into an arguments Bundle, onCreateView inflates and caches the root view once, and
 * UserInfoPresenter is asked to load; the presenter then calls back through the IView methods
 * (showPage, showUserInfo, the translation callbacks) to fill the screen. The top of the page is a
 * horizontal, snapping photo strip whose first item is always the avatar, with a RadioGroup
 * indicator built to match it. A static privacyMode flag, changed by a local broadcast or a
 * LiveEventBus event, decides whether the profile block above the photos is shown and whether the
 * strip holds only the avatar. Scrolling the PullScrollView fades the title bar in and hides the
 * indicator, and a few analytics points are sent at most once per instance.
 */
package com.bramevo.international.ui.user.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.BlueAppLocal;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.ui.StatusBarHelper;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.pulltorefresh.RecyclerViewSpacing;
import com.bramevo.android.similarity.activity.keyboardpage.KeyBoardFragment;
import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.international.R;
import com.bramevo.international.manager.ThreadPoolRunnable;
import com.bramevo.international.ui.feed.model.PrivatePhoto;
import com.bramevo.international.ui.find.model.DistanceNearbyUser;
import com.bramevo.international.ui.find.observer.UserInfoDataObserver;
import com.bramevo.international.ui.login_register.model.BluedLoginResult;
import com.bramevo.international.ui.msg.controller.tools.ChatHelperV4;
import com.bramevo.international.ui.setting.fragment.ModifyUserInfoFragment;
import com.bramevo.international.ui.user.BuriedPointTool;
import com.bramevo.international.ui.user.UserUtils;
import com.bramevo.international.ui.user.adapter.PrivacyPhotoAdapter;
import com.bramevo.international.ui.user.contract.IUserInfoContract;
import com.bramevo.international.ui.user.model.UserInfoEntity;
import com.bramevo.international.ui.user.presenter.UserInfoPresenter;
import com.bramevo.international.ui.user.view.FriendsGreetPopWindow;
import com.bramevo.international.ui.user.view.JumperAnimation;
import com.bramevo.international.ui.user.view.PullScrollView;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.GrowingIOHelper;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.utils.LocalBrocastUtils;
import com.bramevo.international.utils.ReceiverAction;
import com.bramevo.international.utils.StringDealwith;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserInfoFragment extends KeyBoardFragment implements View.OnClickListener, UserInfoDataObserver.IUserInfoDataObserver, IUserInfoContract.IView {
    private static final String logTag = UserInfoFragment.class.getSimpleName();
    private LocalBrocastUtils localBroadcastUtils; //接收隐私开关消息
    private FriendsGreetPopWindow friendsGreetPopWindow;
    /**
     * Captured in onCreateView, so it is null before the first view is created; showPage checks it
     * before touching any view.
     */
    private Activity activity;
    private UserInfoPresenter presenter;
    /**
     * Static, so every open profile page shares one value. start resets it to false before opening
     * a page, and the broadcast and LiveEventBus handlers in onCreate overwrite it. volatile makes
     * a write on one thread visible to a later read on another.
     */
    public static volatile boolean privacyMode = false;
    private View rootView;
    /**
     * Built once, on the first inflate, and handed to the presenter and to every
     * PrivacyPhotoAdapter this class creates, so all photos load at the same size with the same
     * placeholder.
     */
    private LoadOptions loadOptions;

    /**
     * Page states accepted by showPage: PAGE_LOADING shows the animated loading overlay, PAGE_FAIL
     * swaps it for the failure view with its own back button, and PAGE_FINISH hides the overlay.
     */
    public interface LOADING_STATUS {
        public static final int PAGE_LOADING = 0;
        public static final int PAGE_FINISH = 1;
        public static final int PAGE_FAIL = 2;
    }

    public interface UserFrom {
    }

    /**
     * Values stored under COME_FROM. startByUid uses FROM_BLUE_ID and startByName uses
     * FROM_NEARBY, while startWithProfile and startWithBadge pass 0, which matches neither
     * constant.
     */
    public interface COME_CODE {
        public static final int FROM_NEARBY = 1;
        public static final int FROM_BLUE_ID = 2;
    }

    /**
     * Replaced with a new adapter on every setupPrivacyPhotos call; refreshPrivacyState and
     * onPrivacyModeChanged swap its data in place instead of building a new one.
     */
    private PrivacyPhotoAdapter privacyPhotoAdapter;
    private RadioGroup albumIndicatorGroup;

    // 用户信息相关的UiView
    private TextView nameText, distanceTimeText, descriptionText,
            translatedText, translateStatusText, ageText;
    private ImageView verifyImage, addAttentionImage, beginChatImage, loadingBottomImage;
    private LinearLayout profileBaseLayout, profileLanguagesLayout, profileLookingForLayout,
            profileFeedLayout;
    private TextView profileBaseText, profileLanguagesText, profileLookingForText;
    private RecyclerView feedPhotoRecycler;
    private FrameLayout loadingView;
    private ImageView loadingBrightImage, loadingFailImage, loadingTitleLeftImage;
    private LinearLayout loadingFailLayout, userProfileLayout,
            baseProfileLayout, distanceTimeLayout, descriptionLayout,
            editProfileLayout, translateLine;
    private PullScrollView scrollView;
    private RecyclerView privacyPhotoRecycler;
    private FrameLayout dataTopLayout;
    private View titleView, tempTopView;
    private TextView titleNameText;
    private TextView noteText;
    /**
     * Holds the sp size setNameText settled on; showUserInfo applies it to ageText so the age is
     * drawn at the same size as the possibly shrunk name.
     */
    private float textSize = 30f;

    // 用来显示相册指示器
    private int currentPrivacyPosition = 0;

    /**
     * Guards the "private_picture" analytics point so it is sent at most once per fragment
     * instance.
     */
    private boolean hasTrackedPrivatePicture = false;

    /**
     * Last entity accepted by showUserInfo. refreshPrivacyState and onPrivacyModeChanged read its
     * privacy_photos_has_locked flag; it stays null until the first successful load.
     */
    private UserInfoEntity userInfo;

    /**
     * Keys of the arguments Bundle written by start and handed back through getIntentBundle.
     */
    private static final String UID = "uid";
    private static final String NICKNAME = "nickname";
    private static final String AVATAR = "avatar";
    private static final String VBADGE = "vBadge";
    private static final String USER_FROM = "user";
    private static final String COME_FROM = "from_code";

    /**
     * True only between a visible and the next hidden setUserVisibleHint, so
     * onVisibilityChanged(false) fires only after a matching onVisibilityChanged(true).
     */
    private boolean visibleHintShown;
    /**
     * Rebuilt on each showUserInfo from city, ethnicity and height/weight.
     */
    private String shareText = "";

    private String separator = " / ";

    /**
     * Read from the "Loading" argument, which defaults to true when absent. When false, the first
     * load waits until setUserVisibleHint reports the page visible.
     */
    private boolean isLoading = true;

    /**
     * True until a refresh has been started for the current root view. It lets setUserVisibleHint
     * start a deferred load exactly once, and resetState turns it back on.
     */
    private boolean needsLoad = true;

    /**
     * Full strip list; after setupPrivacyPhotos its index 0 is always the avatar entry, followed
     * by the user's photos.
     */
    List<PrivatePhoto> privatePhotos = new ArrayList<>();
    /**
     * Holds only the avatar entry. It is the adapter data in privacy mode, and setupPrivacyPhotos
     * uses it to find and remove the old avatar from privatePhotos before rebuilding.
     */
    List<PrivatePhoto> singlePhotoList = new ArrayList<>(1);

    /**
     * Time of the last accepted click, for the 600 ms debounce in onClick.
     */
    private long lastClickTime = 0;

    /**
     * Each flag makes its analytics point fire at most once per fragment instance.
     */
    private boolean hasTrackedProfileScroll = false;
    private boolean hasTrackedChatClick = false;
    private boolean hasTrackedPrivatePictureView = false;
    /**
     * Set by the scroll listener whenever the scroll offset is above zero; while true, taps on the
     * profile block skip the jump animation.
     */
    private boolean isScrolledDown = false;

    /**
     * Opens a page by uid alone, tagged FROM_BLUE_ID.
     */
    public static void startByUid(Context context, String uid) {
        start(context, null, uid, null, null, null, COME_CODE.FROM_BLUE_ID);
    }

    /**
     * When the name equals the logged-in user's name, the page is opened with the user's own uid.
     * Any other name, including an empty one, is sent with the literal uid "0000" plus the name,
     * both tagged FROM_NEARBY.
     */
    public static void startByName(Context context, String name) {
        if (!TextUtils.isEmpty(name)
                && name.equals(UserInfo.getInstance().getLoginResult().getName())) {
            start(context, null, UserInfo.getInstance().getLoginResult().getUid(), name, null, null, COME_CODE.FROM_NEARBY);
        } else {
            start(context, null, "0000", name, null, null, COME_CODE.FROM_NEARBY);
        }

    }

    /**
     * Same as startWithProfileFrom with a from code of 0.
     */
    public static void startWithProfile(Context context, String userId, String userName, String userAvatar) {
        start(context, null, userId, userName, userAvatar, null, 0);
    }

    public static void startWithProfileFrom(Context context, String userId, String userName, String userAvatar, int fromCode) {
        start(context, null, userId, userName, userAvatar, null, fromCode);
    }

    public static void startWithBadge(Context context, String userId, String userName, String userAvatar, String badge) {
        start(context, null, userId, userName, userAvatar, badge, 0);

    }

    /**
     * Passes the whole nearby-user object and leaves the uid, name, avatar and badge arguments
     * null.
     */
    public static void startFromNearby(Context context, DistanceNearbyUser user, int fromCode) {
        start(context, user, null, null, null, null, fromCode);
    }

    /**
     * Common launcher for all the start variants. It clears the shared privacyMode first, so a new
     * page always opens out of privacy mode, even when isFastClick then drops the request. The
     * arguments go through TerminalActivity.initArguments before showFragment hosts this class.
     */
    public static void start(Context context, DistanceNearbyUser distanceNearbyUser, String userId, String userName, String userAvatar, String badge, int fromCode) {
        privacyMode = false;
        if (!isFastClick()) {
            Bundle args = new Bundle();

            args.putSerializable(USER_FROM, distanceNearbyUser);
            args.putString(UID, userId);
            args.putString(NICKNAME, userName);
            args.putString(AVATAR, userAvatar);
            args.putString(VBADGE, badge);
            args.putInt(COME_FROM, fromCode);
            TerminalActivity.initArguments(args);

            TerminalActivity.showFragment(context, UserInfoFragment.class, args);
        }
    }

    /**
     * Registers both privacy-mode sources, then calls resetState so the first onCreateView always
     * inflates a fresh root view.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for the ACTION_PRIVACY_MODE local broadcast until onDestroy unregisters it.
        localBroadcastUtils = new LocalBrocastUtils(getActivity());
        localBroadcastUtils.register(new LocalBrocastUtils.BrocastListener() {
            @Override
            public void onReceive2(Context context, Intent intent) {
                String action = intent.getAction();
                // The extra is read before the action check and defaults to false when absent; it
                // is used only when the action matches.
                boolean isOpen = intent.getBooleanExtra(ReceiverAction.EXTRA_PRIVACY_MODE_OPEN, false);
                if (ReceiverAction.ACTION_PRIVACY_MODE.equals(action)) {
                    privacyMode = isOpen;
                    onPrivacyModeChanged(privacyMode);
                }
            }
        }, ReceiverAction.ACTION_PRIVACY_MODE);

        // The second privacy-mode source. Observing with this fragment as lifecycle owner ties the
        // subscription to the fragment's lifecycle, so no manual removal appears in onDestroy.
        LiveEventBus.get().with(ReceiverAction.PRIVACY_PHOTO_PREVIEW, Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isOpen) {
                privacyMode = isOpen;
                onPrivacyModeChanged(privacyMode);
            }
        });

        resetState();
    }


    /**
     * Inflates and wires the layout only once; later calls return the cached root view, so the
     * views, adapter and scroll state survive view re-creation by the host.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        Bundle args = getArguments();
        isLoading = args.getBoolean("Loading", true);
        if (rootView == null) {
            // Inflating with a null root yields a detached view, which the host attaches itself.
            rootView = inflater.inflate(R.layout.fragment_user_info, null);
            loadOptions = new LoadOptions();
            loadOptions.fadeIn = false;
            // The image size is half the screen width on both axes, for example 540 x 540 on a
            // 1080-pixel-wide screen.
            loadOptions.setSize(AppInfo.screenWidth >> 1, AppInfo.screenWidth >> 1);
            loadOptions.defaultImageResId = R.drawable.bg_user_info_privacy_photo;
            loadOptions.failImageResId = R.drawable.bg_user_info_privacy_photo;
            // The presenter is created with the first view and reused for the lifetime of the
            // cached root view.
            presenter = new UserInfoPresenter(activity, this, loadOptions, fragmentActive);
            initViews();
            // Subscribes this view to UserInfoDataObserver until onDestroy removes it.
            UserInfoDataObserver.getInstance().registerObserver(this);

            // With eager loading, the privacy state is applied and the refresh starts at once, and
            // needsLoad is cleared so setUserVisibleHint does not load a second time.
            if (isLoading) {
                refreshPrivacyState();
                presenter.refresh();
                needsLoad = false;
            }
        } else {
            // A view can have only one parent, and adding a view that already has one throws
            // IllegalStateException, so the cached root is detached from its old container before
            // it is returned.
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (rootView != null) {
            // The deferred first load runs on the first visible hint only, after which needsLoad
            // stays false until resetState.
            if (needsLoad) {
                if (isVisibleToUser) {
                    //加载数据
                    loadData();
                    needsLoad = false;
                }
            }
            if (isVisibleToUser) {
                onVisibilityChanged(true);
                visibleHintShown = true;
            } else if (visibleHintShown) {
                onVisibilityChanged(false);
                visibleHintShown = false;
            }
        }
    }

    /**
     * Null-safe, because setUserVisibleHint may in principle fire before the presenter exists.
     */
    private void loadData() {
        if (presenter != null) {
            presenter.refresh();
        }
    }

    /**
     * Returns the load state to its initial values and drops the cached view, so the next
     * onCreateView inflates and loads again.
     */
    private void resetState() {
        needsLoad = true;
        visibleHintShown = false;
        rootView = null;
    }

    /**
     * Becoming visible re-applies the privacy state, since privacyMode is shared and may have
     * changed while the page was hidden; becoming hidden rewinds the photo strip to the avatar.
     */
    protected void onVisibilityChanged(boolean visible) {
        if (visible) {
            refreshPrivacyState();
        } else {
            resetPrivacyScroll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserInfoDataObserver.getInstance().unregisterObserver(this);
        localBroadcastUtils.unregister();
        resetState();
        if (friendsGreetPopWindow != null) {
            friendsGreetPopWindow.cancel();
        }
    }

    @Override
    public Bundle getIntentBundle() {
        return getArguments();
    }

    @Override
    public void refreshData() {
        activity.finish();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return privacyPhotoRecycler;
    }

    @Override
    public void refreshUserInfo() {
        presenter.syncFromSelf();
    }

    private void setTitleVisible(boolean isVisible) {
        if (titleView != null) {
            if (isVisible) {
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In privacy mode loadingBottomImage is hidden together with the title bar; it is shown again
     * when the mode is off.
     */
    private void setPrivacyIconVisible(boolean isVisible) {
        if (loadingBottomImage != null) {
            if (isVisible) {
                loadingBottomImage.setVisibility(View.VISIBLE);
            } else {
                loadingBottomImage.setVisibility(View.GONE);
            }
        }
    }

    private void initViews() {
        // Binds every view, installs the click and scroll listeners and starts the loading icon
        // animation. It runs once per inflated root view, and several listeners read fields it
        // assigns.
        titleView = rootView.findViewById(R.id.title);

        rootView.findViewById(R.id.iv_title_left).setOnClickListener(this);
        rootView.findViewById(R.id.iv_title_right).setOnClickListener(this);
        // Adjusts the title bar for the status bar so the title does not sit under it.
        StatusBarHelper.adjustForStatusBar(activity, titleView);

        dataTopLayout = rootView.findViewById(R.id.fl_data_top_layout);
        loadingView = rootView.findViewById(R.id.fl_loading_view);
        loadingView.setOnClickListener(this);
        loadingBrightImage = rootView.findViewById(R.id.iv_loading_bright);
        //animate
        animateLoadingIcon(loadingBrightImage);
        loadingFailLayout = rootView.findViewById(R.id.ll_loading_fail);
        loadingFailImage = rootView.findViewById(R.id.iv_loading_fail);
        rootView.findViewById(R.id.tv_reload).setOnClickListener(this);
        loadingTitleLeftImage = rootView.findViewById(R.id.iv_loading_title_left);
        loadingTitleLeftImage.setOnClickListener(this);
        loadingBottomImage = rootView.findViewById(R.id.img_loading_bottom);
        scrollView = rootView.findViewById(R.id.scrollview);
        // The PullScrollView is given 2/5 of the screen height, for example 768 px on a 1920-px
        // screen.
        scrollView.setScrollViewShowedHeight(AppInfo.screenHeight * 2 / 5);
        userProfileLayout = scrollView.findViewById(R.id.ll_user_profile);
        baseProfileLayout = scrollView.findViewById(R.id.ll_base_user_profile);
        // A tap on the profile block plays a short jump animation as a hint that the block can be
        // dragged up, but only while the page has not been scrolled.
        userProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (!isScrolledDown) {
                    // The animation runs as a ThreadPoolRunnable posted 20 ms later through
                    // postDelayedIfActive.
                    postDelayedIfActive(new ThreadPoolRunnable("UserInfo_JumperAnimation") {
                        @Override
                        public void run() {
                            //跳动动画达到暗示效果
                            JumperAnimation jumperAnimation = new JumperAnimation(200, 140);
                            jumperAnimation.start(baseProfileLayout);
                        }
                    }, 20);
                }
            }
        });
        // Drives three effects from the vertical offset t: the scrolled flag, the indicator
        // visibility with the title background, and the title name opacity. It reads tempTopView,
        // which initViews assigns further down, before any scroll event can arrive.
        scrollView.setOnScrollChangeListener(new PullScrollView.OnScrollChangeListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                // Any offset above zero counts as scrolled, so only the fully collapsed state
                // re-enables the jump hint.
                isScrolledDown = t > 0;
                // Track point for profile_up only on first scroll and not for my own profile
                if (!hasTrackedProfileScroll && !presenter.isSelf()) {
                    BuriedPointTool.getInstance().sendUserPoint("profile_up");
                    hasTrackedProfileScroll = true;
                }
                // ScrollView滑动，改变相册指示器的可见性
                int topAlbumTotalHeight = tempTopView.getHeight() - titleView.getHeight();
                // The switch point is where the bottom of the top area meets the title bar. For
                // example, with tempTopView 1248 px and titleView 150 px high, t above 1098 hides
                // the indicator and paints the title bar with the fixed color, and anything at or
                // below 1098 shows the indicator over a transparent bar.
                if (topAlbumTotalHeight < t) {
                    albumIndicatorGroup.setVisibility(View.GONE);
                    titleView.setBackgroundColor(Color.parseColor("#131423"));
                } else {
                    albumIndicatorGroup.setVisibility(View.VISIBLE);
                    titleView.setBackgroundColor(Color.TRANSPARENT);
                }
                // ScrollView滑动，改变用户姓名的透明度
                String s = PullScrollView.alphaHex(titleNameText, t - tempTopView.getHeight() + titleView.getHeight(), 100);
                // alphaHex gives an alpha prefix computed from how far t has passed that same
                // switch point, with 100 as its range argument. Appended to ffffff, it gives white
                // title text whose opacity changes with the scroll.
                int h = Color.parseColor(s + "ffffff");
                titleNameText.setTextColor(h);
            }
        });

        // A spacer that sets how much of the screen the photo strip shows above the profile block.
        tempTopView = scrollView.findViewById(R.id.v_temp_top);
        LinearLayout.LayoutParams tempTopViewLayoutParams =
                (LinearLayout.LayoutParams) tempTopView.getLayoutParams();
        // Spacer height is the screen height minus 200 dp, for example 1920 - 600 = 1320 px at
        // density 3. Without a translucent status bar the status bar height is taken off as well,
        // giving 1248 with a 72-px bar.
        tempTopViewLayoutParams.height = AppInfo.screenHeight - DensityUtils.dip2px(activity, 200f);
        if (!StatusBarHelper.isTranslucentStatusBar()) {
            tempTopViewLayoutParams.height -= StatusBarHelper.getStatusBarHeight(activity);
        }
        // Touch handling in the PullScrollView is bounded by 2/3 of the screen height, for example
        // 1280 px on a 1920-px screen.
        scrollView.setCatchEventHeight(AppInfo.screenHeight * 2 / 3);
        editProfileLayout = scrollView.findViewById(R.id.ll_edit_profle);
        editProfileLayout.setOnClickListener(this);
        titleNameText = rootView.findViewById(R.id.tv_title_name);
        nameText = scrollView.findViewById(R.id.tv_name);

        verifyImage = scrollView.findViewById(R.id.img_verify);
        verifyImage.setOnClickListener(this);
        ageText = scrollView.findViewById(R.id.tv_age);

        noteText = scrollView.findViewById(R.id.tv_note);

        distanceTimeLayout = scrollView.findViewById(R.id.ll_distance_time_bluedid);
        distanceTimeText = scrollView.findViewById(R.id.tv_distance_time_bluedid);
        addAttentionImage = scrollView.findViewById(R.id.iv_add_attention);
        addAttentionImage.setOnClickListener(this);
        beginChatImage = scrollView.findViewById(R.id.iv_begin_chat);
        beginChatImage.setOnClickListener(this);
        profileBaseLayout = scrollView.findViewById(R.id.ll_profile_base);
        profileLanguagesLayout = scrollView.findViewById(R.id.ll_profile_languages);
        profileLookingForLayout = scrollView.findViewById(R.id.ll_profile_lookingfor);
        profileFeedLayout = scrollView.findViewById(R.id.ll_profile_feed);
        profileFeedLayout.setOnClickListener(this);
        profileBaseText = scrollView.findViewById(R.id.tv_profile_base);
        profileLanguagesText = scrollView.findViewById(R.id.tv_profile_languages);
        profileLookingForText = scrollView.findViewById(R.id.tv_profile_looking_for);
        feedPhotoRecycler = scrollView.findViewById(R.id.rv_feed_photo);
        // Feed thumbnails are laid out four per row.
        feedPhotoRecycler.setLayoutManager(new GridLayoutManager(activity, 4));
        feedPhotoRecycler.addItemDecoration(new RecyclerViewSpacing(activity, 5, 5, -3));

        scrollView.findViewById(R.id.v_feed_layer).setOnClickListener(this);

        descriptionLayout = scrollView.findViewById(R.id.ll_description_layout);
        descriptionText = scrollView.findViewById(R.id.tv_description);
        // Long-pressing the original description opens the translate/copy menu (false selects the
        // original text), but only on other users' profiles. Returning false leaves the long-press
        // unconsumed.
        descriptionText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!presenter.isSelf()) {
                    presenter.showTranslateOrCopyMenu(false);
                }
                return false;
            }
        });

        translateLine = scrollView.findViewById(R.id.ll_translate_line);
        translateStatusText = scrollView.findViewById(R.id.tv_translate_status);
        translatedText = scrollView.findViewById(R.id.tv_description_translated);
        // The translated text offers the same menu with true on any profile, including one's own.
        translatedText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                presenter.showTranslateOrCopyMenu(true);
                return false;
            }
        });
        privacyPhotoRecycler = rootView.findViewById(R.id.rv_privacy_photo);
        // Turning off change animations stops RecyclerView from cross-fading a photo each time an
        // item is rebound by a change notification.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) privacyPhotoRecycler.getItemAnimator();
        // 关闭item变化动画
        itemAnimator.setSupportsChangeAnimations(false);

        // Horizontal list; paging snap behaviour is attached later in setupIndicators, not here.
        privacyPhotoRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        albumIndicatorGroup = rootView.findViewById(R.id.rg_album_indicator);
    }

    /**
     * 添加loading动画
     *
     * @param loadingBrightImage
     */
    private void animateLoadingIcon(View loadingBrightImage) {
        //rotation
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(loadingBrightImage, "rotation", 0f, 30f);
        // Both animators start together with the default ObjectAnimator duration: a 30-degree
        // rotation and a vertical scale from 0 to 1.4. They play once when the views are bound,
        // while showLoadingPage runs a separate view Animation.
        rotateAnimator.start();
        //scale_y
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(loadingBrightImage, "scaleY", 0f, 1.4f);
        scaleAnimator.start();
    }

    /**
     * 展示信息页面
     */
    @Override
    public void showUserInfo(final UserInfoEntity userInfo) {
        // A null entity, or a fragment no longer attached (getContext() is null), switches the
        // page to the failure state instead of filling the views.
        if (userInfo != null && getContext() != null) {
            this.userInfo = userInfo;

            // 显示认证标志
            if (presenter.isVerified()) {
                // Verified users get the badge from vbadge; the icon is hidden otherwise.
                CommonMethod.setVerifyIcon(verifyImage, userInfo.vbadge, "", 1);
                verifyImage.setVisibility(View.VISIBLE);
            } else {
                verifyImage.setVisibility(View.GONE);
            }
            // 设置昵称
            titleNameText.setText(userInfo.name);
            // With a note set, the note becomes the large name and the real name is shown in
            // parentheses beneath it; without one, the name is shown and the note line is hidden.
            if (!StringDealwith.isNullOrEmpty(userInfo.note)) {
                //有备注名称
                setNameText(userInfo.note);
                setNoteText(userInfo.name);
                // Runs after setNameText, so the age gets the same, possibly reduced, size. The
                // age is joined straight after a note-style name but with a leading space after a
                // plain name.
                ageText.setTextSize(textSize);
                if (!StringDealwith.isNullOrEmpty(userInfo.age)) {
                    ageText.setText("" + userInfo.age);
                }
            } else {
                setNameText(userInfo.name);
                setNoteText(userInfo.note);
                ageText.setTextSize(textSize);
                if (!StringDealwith.isNullOrEmpty(userInfo.age)) {
                    ageText.setText(" " + userInfo.age);
                }
            }

            // 显示底部UI
            if (presenter.isSelf()) {
                // On one's own profile only the edit entry is shown; chat, follow and the distance
                // line are hidden.
                editProfileLayout.setVisibility(View.VISIBLE);
                beginChatImage.setVisibility(View.GONE);
                addAttentionImage.setVisibility(View.GONE);
                distanceTimeLayout.setVisibility(View.GONE);
            } else {
                // Sets the follow button visibility from the relationship before filling the
                // location line.
                updateUserInfo(userInfo);
                // Verified users show the settled city, preceded by a line break, in place of
                // distance and online time; an empty city leaves the line empty.
                if (presenter.isVerified()) {
                    String location = "";
                    if (!StringDealwith.isNullOrEmpty(userInfo.city_settled)) {
                        location += "\n";
                        location += CommonMethod.getCityName(userInfo.city_settled);
                    }
                    distanceTimeText.setText(location);
                } else {
                    // Distance and online time are shown only when both fields are present;
                    // otherwise the line is cleared.
                    if (!StringDealwith.isNullOrEmpty(userInfo.distance)
                            && !StringDealwith.isNullOrEmpty(userInfo.last_operate)) {
                        String distanceStr = CommonMethod.formatDistance(userInfo.distance, BlueAppLocal.getDefault(), true);
                        // The formatted distance is placed into the user_info_distance format
                        // string and followed by a line break, which the span below depends on.
                        distanceStr = String.format(activity.getResources().getString(R.string.user_info_distance), distanceStr);
                        distanceStr += "\n";
                        long operateTime = CommonMethod.toTimeMillis(userInfo.last_operate);
                        String timeStr = CommonMethod.formatOnlineTime(activity, operateTime);
                        SpannableString sp = new SpannableString(distanceStr + timeStr);
                        // When the time text equals the "online now" string, the color span runs
                        // from the line break at distanceStr.length() - 1 to the end, so the whole
                        // time part is colored.
                        if (getResources().getString(R.string.user_info_online_now).equals(timeStr)) {
                            sp.setSpan(new ForegroundColorSpan(Color.parseColor("#27b6bc")), distanceStr.length() - 1, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            // Any other time text is rebuilt as distance, line break, the
                            // set_online label, two spaces and the time, with no color, replacing
                            // the span built above.
                            distanceStr += getResources().getString(R.string.set_online);
                            distanceStr += "  ";
                            distanceStr += timeStr;
                            sp = new SpannableString(distanceStr);
                        }

                        distanceTimeText.setText(sp);

                    } else {
                        distanceTimeText.setText("");
                    }
                }
            }

            // 显示介绍
            if (StringDealwith.isNullOrEmpty(userInfo.description)) {
                // The description block is hidden for a null or empty description, so an old text
                // cannot show through it.
                descriptionLayout.setVisibility(View.GONE);
            } else {
                descriptionLayout.setVisibility(View.VISIBLE);
                descriptionText.setText(userInfo.description);
            }

            // Base Profile
            String params = "";
            {
                // Builds the base block in three parts: height/weight, then role/shape/mate, then
                // the visitor count. For example, "180 cm / 70 kg" plus "\nR / M" plus "\n5 " and
                // the mine_views string.
                String user_base_layout_params = "";
                // Height and weight are shown only as a pair; if either is missing, both are left
                // out.
                if (!StringDealwith.isNullOrEmpty(userInfo.height)
                        && !StringDealwith.isNullOrEmpty(userInfo.weight)) {
                    String height = CommonMethod.formatHeight(userInfo.height, BlueAppLocal.getDefault(), true);
                    String weight = CommonMethod.formatWeight(userInfo.weight, BlueAppLocal.getDefault(), true);
                    params += height;
                    params += separator;
                    params += weight;
                }

                /** 基础信息数据类型 */
                String role = CommonMethod.getRoleString(userInfo.role);
                // A shape of "0" counts as no shape, so it is dropped from the line.
                String shape = "0".equals(userInfo.shape) ? "" : CommonMethod.getShapeString(userInfo.shape);
                int resMate = 0;
                // A null or non-numeric mate makes parseInt throw; the error is logged and 0 is
                // passed to getMateString.
                try {
                    resMate = Integer.parseInt(userInfo.mate);
                } catch (Exception e) {
                    Log.e(logTag, e.toString());
                }
                String mate = CommonMethod.getMateString(activity, BlueAppLocal.getDefault(), resMate);
                // The branch chain covers all eight empty/non-empty combinations and joins
                // whichever of role, shape and mate are non-empty with separator, after one line
                // break; when all three are empty nothing is added.
                if (!StringDealwith.isNullOrEmpty(role)
                        && !StringDealwith.isNullOrEmpty(shape)
                        && !StringDealwith.isNullOrEmpty(mate)) {
                    user_base_layout_params += "\n";
                    user_base_layout_params += role;
                    user_base_layout_params += separator;
                    user_base_layout_params += shape;
                    user_base_layout_params += separator;
                    user_base_layout_params += mate;
                } else if (StringDealwith.isNullOrEmpty(role)
                        && !StringDealwith.isNullOrEmpty(shape)
                        && !StringDealwith.isNullOrEmpty(mate)) {
                    user_base_layout_params += "\n";
                    user_base_layout_params += shape;
                    user_base_layout_params += separator;
                    user_base_layout_params += mate;
                } else if (!StringDealwith.isNullOrEmpty(role)
                        && !StringDealwith.isNullOrEmpty(shape)
                        && StringDealwith.isNullOrEmpty(mate)) {
                    user_base_layout_params += "\n";
                    user_base_layout_params += role;
                    user_base_layout_params += separator;
                    user_base_layout_params += shape;
                } else if (!StringDealwith.isNullOrEmpty(role)
                        && StringDealwith.isNullOrEmpty(shape)
                        && !StringDealwith.isNullOrEmpty(mate)) {
                    user_base_layout_params += "\n";
                    user_base_layout_params += role;
                    user_base_layout_params += separator;
                    user_base_layout_params += mate;
                } else if (StringDealwith.isNullOrEmpty(role)
                        && StringDealwith.isNullOrEmpty(shape)
                        && !StringDealwith.isNullOrEmpty(mate)) {
                    user_base_layout_params += "\n";
                    user_base_layout_params += mate;
                } else if (StringDealwith.isNullOrEmpty(role)
                        && !StringDealwith.isNullOrEmpty(shape)
                        && StringDealwith.isNullOrEmpty(mate)) {
                    user_base_layout_params += "\n";
                    user_base_layout_params += shape;
                } else if (!StringDealwith.isNullOrEmpty(role)
                        && StringDealwith.isNullOrEmpty(shape)
                        && StringDealwith.isNullOrEmpty(mate)) {
                    user_base_layout_params += "\n";
                    user_base_layout_params += role;
                } else {
                    user_base_layout_params += "";
                }

                /** 访客数 */
                String user_base_layout_params1 = "";
                // The count above one uses the mine_views string and exactly one uses the visitors
                // string; zero or below adds no line.
                if (userInfo.visited_count > 1) {
                    user_base_layout_params1 += "\n";
                    user_base_layout_params1 += userInfo.visited_count;
                    user_base_layout_params1 += " ";
                    user_base_layout_params1 += getResources().getString(R.string.mine_views);
                } else if (userInfo.visited_count == 1) {
                    user_base_layout_params1 += "\n";
                    user_base_layout_params1 += userInfo.visited_count;
                    user_base_layout_params1 += " ";
                    user_base_layout_params1 += getResources().getString(R.string.visitors);
                }

                // The visibility check below reads the combined text back, so the block is hidden
                // only when all three parts are empty.
                profileBaseText.setText(params + user_base_layout_params + user_base_layout_params1);

                if (!StringDealwith.isNullOrEmpty(profileBaseText.getText().toString())) {
                    profileBaseLayout.setVisibility(View.VISIBLE);
                } else {
                    profileBaseLayout.setVisibility(View.GONE);
                }
            }

            // Languages
            String ethnicity = "";
            {
                // "-1" counts as no ethnicity; any other non-empty value must parse as an int. The
                // ethnicity line ends in a line break so the languages start on the next line.
                if (!StringDealwith.isNullOrEmpty(userInfo.ethnicity) && !"-1".equals(userInfo.ethnicity)) {
                    ethnicity += CommonMethod.getEthnicityString(Integer.parseInt(userInfo.ethnicity));
                    ethnicity += "\n";
                }
                String languagesText = "";
                // Languages are joined with separator and no leading or trailing separator, for
                // example {"English", "French"} gives "English / French".
                if (userInfo.languages_text != null && userInfo.languages_text.length > 0) {
                    String[] languages_text = userInfo.languages_text;
                    for (String aLanguages_text : languages_text) {
                        languagesText += TextUtils.isEmpty(languagesText) ? "" : separator;
                        languagesText += aLanguages_text;
                    }
                }
                profileLanguagesText.setText(ethnicity + languagesText);
                if (!StringDealwith.isNullOrEmpty(profileLanguagesText.getText().toString())) {
                    profileLanguagesLayout.setVisibility(View.VISIBLE);
                } else {
                    profileLanguagesLayout.setVisibility(View.GONE);
                }
            }

            // Looking for
            {
                String text = "";
                // The names of tags_oversea.looking_for are joined the same way; with tags_oversea
                // null, or no names, the block is hidden.
                if (userInfo.tags_oversea != null) {
                    for (int i = 0; i < userInfo.tags_oversea.looking_for.length; i++) {
                        text += StringDealwith.isNullOrEmpty(text) ? "" : separator;
                        text += userInfo.tags_oversea.looking_for[i].name;
                    }
                }
                if (!StringDealwith.isNullOrEmpty(text)) {
                    profileLookingForText.setText(text);
                    profileLookingForLayout.setVisibility(View.VISIBLE);
                } else {
                    profileLookingForLayout.setVisibility(View.GONE);
                }
            }

            // Feed
            {
                // Each load hides the translation line, the translated text and the feed block,
                // clearing any translation left from a previous load.
                translatedText.setVisibility(View.GONE);
                translateLine.setVisibility(View.GONE);
                profileFeedLayout.setVisibility(View.GONE);
            }

            // Share text
            {
                // Share text is city plus ethnicity (which already ends in a line break when
                // present), another line break, then the height/weight part.
                String city = CommonMethod.getCityName(userInfo.city_settled);
                shareText = city + ethnicity;
                shareText += "\n";
                shareText += params;
            }

            //隐私相册
            setupPrivacyPhotos(userInfo);

            //grow userinfo variable for GrowingIoTool
            GrowingIOHelper.setUserInfoVariable(this, userInfo.uid);

        } else {

            // Covers both a null entity and a detached fragment.
            showPage(LOADING_STATUS.PAGE_FAIL);
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Clicks less than 600 ms after the last accepted one are dropped. For example, after a
        // click at 1000 ms, one at 1500 is ignored and one at 1600 goes through and becomes the
        // new reference.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= 600) {
            lastClickTime = currentTime;
            switch (view.getId()) {
                case R.id.iv_title_left:
                case R.id.iv_loading_title_left:
                    // Both back buttons (title bar and failure overlay) finish with any
                    // shared-element transition, then let the presenter open messages if needed.
                    ActivityCompat.finishAfterTransition(activity);
                    presenter.openMessageIfNeeded();
                    break;
                case R.id.iv_title_right:
                    // 分享
                    presenter.showShareDialog(activity);
                    break;
                case R.id.tv_reload:
                    // 重新加载
                    presenter.refresh();
                    break;
                case R.id.img_verify:
                    presenter.onVerifyClick();
                    break;
                case R.id.ll_edit_profle:
                    // 编辑资料
                    ModifyUserInfoFragment.show(getActivity(), 603);
                    break;
                case R.id.iv_add_attention:
                    // 关注
                    presenter.showFollowDialog();
                    break;
                case R.id.iv_begin_chat:
                    // 开始聊天
                    presenter.startChat();
                    // Track point for profile_chat_click only once and not for my own profile
                    if (!hasTrackedChatClick && !presenter.isSelf()) {
                        // Sent only after startChat, once per instance, and never on one's own
                        // profile.
                        BuriedPointTool.getInstance().sendUserPoint("profile_chat_click");
                        hasTrackedChatClick = true;
                    }
                    break;
                // Both the feed row and the overlay on top of it open the feed page for the
                // presenter's uid and name.
                case R.id.ll_profile_feed:
                case R.id.v_feed_layer:
                    // 动态
                    UserFeedFragment.start(activity, presenter.getUid2(), presenter.getUserInfo().name);
                    break;
            }
        }
    }

    @Override
    public void updateUserInfo(UserInfoEntity userInfo) {
        // A missing or unparsable relationship becomes 0 before UserUtils chooses the follow
        // button visibility.
        int relationship = StringDealwith.parseIntOrDefault(userInfo.relationship, 0);
        UserUtils.getInstance().setVisibilityByType(relationship, addAttentionImage);
    }

    /**
     * Starts at 30 sp and shrinks the name until it fits, recording the final size in textSize. An
     * empty text changes nothing and leaves the previous name and size.
     */
    public void setNameText(String text) {
        if (!StringDealwith.isNullOrEmpty(text)) {
            nameText.setTextSize(30f);
            this.textSize = 30f;
            // Available width is the screen width minus 80 dp, for example 1080 - 240 = 840 px at
            // density 3.
            float width2 = (float) AppInfo.screenWidth - DensityUtils.dip2px(getContext(), 80f);
            // The measured string is the name plus two spaces and "20", reserving room for the age
            // that follows the name.
            String str = text + "  " + 20;
            float width = nameText.getPaint().measureText(str);
            int times = 0;
            // 名字过长时逐步缩小字号，最多15次
            while (times < 15 && width >= width2) {
                // Each pass takes 2 sp off the current size and measures again, at most 15 times.
                // For example, a name measuring 900 px against 840 shrinks 30 to 28 and stops as
                // soon as it measures under 840.
                float size = DensityUtils.px2sp(activity, nameText.getTextSize()) - 2;
                nameText.setTextSize(size);
                this.textSize = size;
                times++;
                width = nameText.getPaint().measureText(str);
            }
            nameText.setText(text);
        }
    }

    /**
     * The text is wrapped in parentheses; an empty text hides the line rather than showing "()".
     */
    public void setNoteText(String text) {
        if (!StringDealwith.isNullOrEmpty(text)) {
            noteText.setText("(" + text + ")");
            noteText.setVisibility(View.VISIBLE);
        } else {
            noteText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showUserDetail(final UserInfoEntity info) {
        // The greeting popup shows the logged-in user and the viewed user side by side. The
        // reference is kept so onDestroy can cancel it.
        friendsGreetPopWindow = new FriendsGreetPopWindow(activity);
        BluedLoginResult bluedLoginResult = UserInfo.getInstance().getLoginResult();
        friendsGreetPopWindow.setGreetInfo(bluedLoginResult.getName(), bluedLoginResult.getAvatar(), info.name, info.avatar);
        friendsGreetPopWindow.setChatClickedListener(new FriendsGreetPopWindow.OnChatClickedListener() {
            @Override
            public void onChatClicked() {
                // Chat starts with the viewed user's uid converted to a Long, plus name, avatar,
                // badge and distance, tagged with logTag.
                ChatHelperV4.getInstance().startChat(getContext(), Long.valueOf(info.uid), info.name, info.avatar, info.vbadge, info.distance, logTag, 0);
            }
        });
        FriendsGreetPopWindow popWindow = friendsGreetPopWindow;
        popWindow.show();
        // The Dialog cast means FriendsGreetPopWindow must be a Dialog subtype for this line to
        // run.
        VdsAgent.showDialog((Dialog) popWindow);
    }

    @Override
    public void showLoading() {
        // 进入翻译中状态
        translateLine.setVisibility(View.VISIBLE);
        // The loading callback of the presenter contract is used here for translation: the status
        // line shows the "translating" text and the old translation is hidden.
        translateStatusText.setText(activity.getResources().getString(
                R.string.biao_msg_content_translate_ing));
        translatedText.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        // 取消加载
        translateLine.setVisibility(View.GONE);
        // Hides both the status line and the translated text.
        translatedText.setVisibility(View.GONE);

    }

    @Override
    public void finishView() {
        // 翻译完成 加载完成
        translateLine.setVisibility(View.VISIBLE);
        // Shows the status line and the translated text without changing their contents.
        translatedText.setVisibility(View.VISIBLE);
    }

    @Override
    public String getInputText() {
        // Returns the translated text currently displayed, not user input.
        return translatedText.getText().toString();
    }

    @Override
    public void showToast(final String result) {
        // 显示翻译结果
        translateLine.setVisibility(View.VISIBLE);
        // Despite its name, this shows the translation: the status line switches to the "done"
        // text and result is placed in the translated view.
        translateStatusText.setText(activity.getResources().getString(R.string.biao_msg_content_translate_done));
        translatedText.setVisibility(View.VISIBLE);
        translatedText.setText(result);
    }

    private void showLoadingPage() {
        // The loading Animation is cached in the view's tag, so it is inflated once and reused on
        // every later loading state.
        Animation animation = (Animation) loadingBrightImage.getTag();
        if (animation == null) {
            animation = AnimationUtils.loadAnimation(activity, R.anim.user_info_loading_bright);
            loadingBrightImage.setTag(animation);
        }
        // Hides the failure view in case a reload starts from the failure state.
        if (loadingFailLayout.getVisibility() == View.VISIBLE) {
            loadingFailLayout.setVisibility(View.GONE);
        }
        loadingBrightImage.startAnimation(animation);
        if (loadingBrightImage.getVisibility() != View.VISIBLE) {
            loadingBrightImage.setVisibility(View.VISIBLE);
        }
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }


    private void showLoadFail() {
        // hideLoadingPage also hides loadingView and the overlay's back button, so both are shown
        // again below after the failure animation starts.
        hideLoadingPage();
        // The failure Animation is cached in the view's tag like the loading one.
        Animation animation = (Animation) loadingFailImage.getTag();
        if (animation == null) {
            animation = AnimationUtils.loadAnimation(activity, R.anim.user_info_loading_fail);
            loadingFailImage.setTag(animation);
        }
        loadingFailImage.startAnimation(animation);
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (loadingFailLayout.getVisibility() != View.VISIBLE) {
            loadingFailLayout.setVisibility(View.VISIBLE);
        }
        if (loadingTitleLeftImage.getVisibility() != View.VISIBLE) {
            loadingTitleLeftImage.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingPage() {
        if (loadingBrightImage.getVisibility() == View.VISIBLE) {
            loadingBrightImage.setVisibility(View.GONE);
        }
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
        if (loadingFailLayout.getVisibility() == View.VISIBLE) {
            loadingFailLayout.setVisibility(View.GONE);
        }
        if (loadingTitleLeftImage.getVisibility() == View.VISIBLE) {
            loadingTitleLeftImage.setVisibility(View.GONE);
        }
        // Cancels and detaches the running animations so they stop while the views are hidden.
        if (loadingBrightImage.getAnimation() != null) {
            loadingBrightImage.getAnimation().cancel();
            loadingBrightImage.setAnimation(null);
        }
        if (loadingFailImage.getAnimation() != null) {
            loadingFailImage.getAnimation().cancel();
            loadingFailImage.setAnimation(null);
        }
    }

    @Override
    public void showPage(int position) {
        //process of loading
        if (activity != null && rootView != null) {
            // Calls made before the view and activity exist, and unknown codes, are ignored.
            switch (position) {
                case LOADING_STATUS.PAGE_LOADING:
                    showLoadingPage();
                    break;
                case LOADING_STATUS.PAGE_FAIL:
                    showLoadFail();
                    break;
                case LOADING_STATUS.PAGE_FINISH:
                    hideLoadingPage();
                    break;
            }
        }
    }


    /**
     * 设置隐私相册的UI，也需要增加指示器
     *
     * @param entity
     */
    public void setupPrivacyPhotos(UserInfoEntity entity) {
        // Removes the avatar entry left by the previous call, so repeated loads do not stack
        // avatars at the front of the list.
        if (privatePhotos != null && !singlePhotoList.isEmpty()) {
            privatePhotos.remove(singlePhotoList.get(0));
        }
        // The server list replaces the local one unless the presenter asks to keep the local
        // photos; privatePhotos is kept as the same list object where possible.
        if (entity.privacy_photos != null && !presenter.keepLocalPrivacyPhotos()) {
            if (privatePhotos != null) {
                privatePhotos.clear();
                privatePhotos.addAll(
                        Arrays.asList(entity.privacy_photos));
            } else {
                privatePhotos = new ArrayList<>(Arrays.asList(entity.privacy_photos));
            }
        }
        // On another user's profile whose privacy_photos_has_locked is not 1, only the first photo
        // is kept. For example, three server photos become [p0] here and [avatar, p0] after the
        // avatar is added.
        if (privatePhotos.size() > 1 && entity.privacy_photos_has_locked != 1
                && !presenter.isSelf()) {
            // 未解锁，建立只有一张前面图片的集合，用于滑动时展示
            PrivatePhoto firstPhoto = privatePhotos.get(0);
            privatePhotos.clear();
            privatePhotos.add(firstPhoto);
        }

        // Counts only the user's photos, since the avatar entry is added afterwards.
        if (privatePhotos.size() > 0) {
            //私密照片显示点
            BuriedPointTool.getInstance().sendUserPoint("private_picture_access");
        }
        // 添加头像的私照
        PrivatePhoto photo = new PrivatePhoto();
        // raw_avatar is preferred over avatar and given a screen-size suffix before it becomes the
        // first strip entry.
        photo.avatar = ImageUtils.appendScreenSizeSuffix(
                StringDealwith.isNullOrEmpty(entity.raw_avatar) ? entity.avatar : entity.raw_avatar);
        privatePhotos.add(0, photo);
        singlePhotoList.clear();
        singlePhotoList.add(photo);
        // 设置列表
        if (privacyMode && entity.privacy_photos_has_locked != 1) {
            // In privacy mode with the flag not 1, the adapter shows only the avatar; otherwise it
            // shows the full list.
            privacyPhotoAdapter = new PrivacyPhotoAdapter(activity, this, loadOptions, singlePhotoList, entity, fragmentActive);
        } else {
            privacyPhotoAdapter = new PrivacyPhotoAdapter(activity, this, loadOptions, privatePhotos, entity, fragmentActive);
        }
        // Setting a new adapter replaces whatever the strip showed before.
        privacyPhotoRecycler.setAdapter(privacyPhotoAdapter);
        //init privacy mode
        privacyPhotoAdapter.updateScaleType(privacyMode);
        // In privacy mode the profile block over the photos is hidden, matching
        // refreshPrivacyState.
        dataTopLayout.setVisibility(privacyMode ? View.GONE : View.VISIBLE);
        privacyPhotoRecycler.setVisibility(View.VISIBLE);
        // Keeps the indicator in step with the strip each time the scroll state changes.
        privacyPhotoRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reads the first visible item, clamping the -1 returned when nothing is visible
                // to 0.
                int currentPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (currentPosition < 0) currentPosition = 0;
                if (currentPosition != currentPrivacyPosition) {
                    // 移动了一张
                    RadioButton indicator = (RadioButton) albumIndicatorGroup.getChildAt(currentPosition);
                    if (indicator != null) {
                        indicator.setChecked(true);
                        // Both this check and the one below send "private_picture" on reaching
                        // position 1; the shared flag makes the point fire only once, whichever
                        // check gets there first.
                        if (!hasTrackedPrivatePicture && currentPosition == 1) {
                            hasTrackedPrivatePicture = true;
                            BuriedPointTool.getInstance().sendUserPoint("private_picture");
                        }
                    }

                    if (currentPosition == 1 && !hasTrackedPrivatePicture) {
                        BuriedPointTool.getInstance().sendUserPoint("private_picture");
                        hasTrackedPrivatePicture = true;
                    }
                }
                // Remembered so the indicator is updated only when the position actually changes.
                currentPrivacyPosition = currentPosition;
            }
        });
        setupIndicators(privatePhotos, entity);
    }

    /**
     * 设置相册指示器
     *
     * @param photos
     */
    private void setupIndicators(List<PrivatePhoto> photos, UserInfoEntity entity) {
        // Clears the old buttons and resets the remembered position, since the list may have
        // changed size.
        albumIndicatorGroup.clearCheck();

        // 初始化group view
        albumIndicatorGroup.removeAllViews();
        currentPrivacyPosition = 0;
        // A single entry (the avatar alone) gets no indicator at all.
        if (photos.size() == 1) {
            return;
        }
        for (int i = 0; i < photos.size(); i++) {
            RadioButton radioButton = new RadioButton(activity);
            radioButton.setEnabled(false);
            // Button ids start at 1000, so the button for index i has id 1000 + i.
            radioButton.setId(1000 + i);
            albumIndicatorGroup.addView(radioButton);
            RadioGroup.LayoutParams params = (RadioGroup.LayoutParams)
                    radioButton.getLayoutParams();
            // The first dot marks the avatar and starts checked; the rest show the unlock icon
            // when privacy_photos_has_locked is 1 and the lock icon otherwise, each with a 34-px
            // left margin.
            if (i == 0) {
                radioButton.setButtonDrawable(R.drawable.icon_userinfo_privacy_photo_indicator_point);
                radioButton.setChecked(true);
            } else {
                if (entity.privacy_photos_has_locked == 1) {
                    radioButton.setButtonDrawable(R.drawable.icon_userinfo_privacy_photo_indicator_unlock);
                } else {
                    radioButton.setButtonDrawable(R.drawable.icon_userinfo_privacy_photo_indicator_lock);
                }
                params.setMargins(34, 0, 0, 0);
            }
        }

        // The flag is read once, and the same value drives both delayed tasks.
        final boolean privacyFlag = presenter.consumePrivacyPhotoFlag();
        if (!privacyFlag) {
            // When the flag is false, after 200 ms the strip is nudged left by 15% of the screen
            // width (162 px on a 1080-px screen). This happens only while no snap helper is
            // attached, so it runs on the first setup only.
            privacyPhotoRecycler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (privacyPhotoRecycler.getOnFlingListener() == null) {
                        privacyPhotoRecycler.smoothScrollBy((int) (AppInfo.screenWidth * 0.15), 0);
                    }
                }
            }, 200);
        }
        // After 600 ms, when the flag is true and the adapter holds more than one item, the strip
        // scrolls to the first photo after the avatar.
        privacyPhotoRecycler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (privacyFlag && privacyPhotoRecycler.getOnFlingListener() == null
                        && privacyPhotoRecycler.getAdapter().getItemCount() > 1) {
                    privacyPhotoRecycler.smoothScrollToPosition(1);
                }
                // A snap helper is attached only when no fling listener exists, because
                // attachToRecyclerView throws IllegalStateException when one is already set.
                // Repeated setup calls keep the first helper.
                if (privacyPhotoRecycler.getOnFlingListener() == null) {
                    new PagerSnapHelper() {
                        @Override
                        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                            // Each fling refreshes every item before the snap target is computed.
                            privacyPhotoAdapter.notifyDataSetChanged();
                            return super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                        }
                    }.attachToRecyclerView(privacyPhotoRecycler);
                }
            }
        }, 600);
    }


    /**
     * Re-applies the shared privacyMode to whatever views exist. It uses the same list choice as
     * setupPrivacyPhotos and also sets the title bar and loadingBottomImage visibility.
     */
    private void refreshPrivacyState() {
        if (privacyPhotoAdapter != null) {
            // With no user loaded yet, the full list is chosen.
            if (userInfo != null && userInfo.privacy_photos_has_locked != 1 && privacyMode) {
                // 隐私模式下只显示第一张
                privacyPhotoAdapter.setNewData(singlePhotoList);
            } else {
                privacyPhotoAdapter.setNewData(privatePhotos);
            }
            privacyPhotoAdapter.updateScaleType(privacyMode);
        }
        if (dataTopLayout != null) {
            dataTopLayout.setVisibility(privacyMode ? View.GONE : View.VISIBLE);
        }
        // The title bar and loadingBottomImage are hidden while privacy mode is on.
        setTitleVisible(!privacyMode);
        setPrivacyIconVisible(!privacyMode);
    }

    /**
     * Rewinds the strip to the avatar and checks the first indicator.
     */
    private void resetPrivacyScroll() {
        if (privacyPhotoRecycler != null) {
            privacyPhotoRecycler.scrollToPosition(0);
        }
        if (albumIndicatorGroup != null && albumIndicatorGroup.getChildCount() > 0) {
            RadioButton indicator0 = (RadioButton) albumIndicatorGroup.getChildAt(0);
            indicator0.setChecked(true);
        }
    }

    /**
     * Fades the profile block out or in, and applies the new visibility and photo list only when
     * the fade ends. It reads the static privacyMode, which both callers in onCreate assign just
     * before calling, not its parameter. Before the views and adapter exist, nothing happens.
     */
    public void onPrivacyModeChanged(boolean isPrivacyMode) {
        //以动画形式切换
        if (dataTopLayout != null && privacyPhotoAdapter != null && privacyPhotoRecycler != null) {
            // Entering privacy mode plays the out animation; leaving it plays the in animation.
            Animation alphaAnimation = AnimationUtils.loadAnimation(activity,
                    privacyMode ? R.anim.user_info_data_view_out : R.anim.user_info_data_view_in);
            alphaAnimation.setRepeatCount(0);
            dataTopLayout.startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Final visibility is set only after the fade, so the block is still drawn
                    // during the out animation.
                    dataTopLayout.setVisibility(privacyMode ? View.GONE : View.VISIBLE);
                    setTitleVisible(!privacyMode);
                    setPrivacyIconVisible(!privacyMode);

                    // Swaps the adapter data with the same rule as refreshPrivacyState, then
                    // updates the scale type for the new mode.
                    if (userInfo != null && userInfo.privacy_photos_has_locked != 1 && privacyMode) {
                        privacyPhotoAdapter.setNewData(singlePhotoList);
                    } else {
                        privacyPhotoAdapter.setNewData(privatePhotos);
                    }
                    privacyPhotoAdapter.updateScaleType(privacyMode);
                    animation.cancel();
                    tempTopView.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }
    }
}
