/*
 * Shows recommended user cards, starting with 15 blank placeholder cards until refresh() fetches a
 * page from the server and replaces them. refresh() advances pageIndex, reveals the container's
 * children and sends the request; an empty result or a failed request hides those children again.
 * Each bound card wires follow, unfollow, profile-open and delete actions, and their server
 * callbacks update the RecommendedUser in place and rebind its row. While a RecyclerView observes
 * the adapter, it also listens to the shared RelationshipObserver, so relationship changes made
 * elsewhere are copied into matching cards.
 */
package com.bramevo.international.ui.feed.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.international.R;
import com.bramevo.international.dataCollect.DataCollectManager;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.find.model.BluedRecommendUsers;
import com.bramevo.international.ui.find.observer.SystemSettingObserver;
import com.bramevo.international.ui.find.observer.UserInfoDataObserver;
import com.bramevo.international.ui.user.RecommendUserBuriedPointTool;
import com.bramevo.international.ui.user.UserUtils;
import com.bramevo.international.ui.user.fragment.MultiUserInfoFragment;
import com.bramevo.international.ui.user.model.RecommendedUser;
import com.bramevo.international.ui.user.observer.RelationshipObserver;
import com.bramevo.international.ui.user.view.SlideResultListener;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.utils.StringDealwith;
import com.bramevo.international.view.tip.CommonAlertDialog;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotUserRecommendAdapter extends RecyclerView.Adapter
        implements RelationshipObserver.IRelationshipObserver {

    private Activity activity;
    private IRequestHost requestHost;
    /**
     * Must be a ViewGroup, because setContainerHidden casts it and changes the visibility of its
     * direct children rather than of the container itself.
     */
    private View containerView;
    /**
     * One loading dialog is shared by follow and unfollow; it is shown when a request starts and
     * closed in that request's onUIFinish.
     */
    private Dialog loadingDialog;
    /**
     * Maps a city_settled value to the name from CommonMethod.getCityName, so rebinding rows does
     * not look up the same city again; an empty name is not reused and is looked up again on the
     * next bind.
     */
    private Map<String, String> cityNameCache;
    /**
     * Right margin in pixels, applied to the last card only; it is 8dp converted with the screen
     * density.
     */
    private int cardMarginPx;

    /**
     * Page to request from the server; -1 means none has been requested yet, so the first
     * refresh() asks for page 0.
     */
    private int pageIndex = -1;
    /**
     * Holds either the placeholders from fillPlaceholderUsers or the last loaded page; the rows,
     * the item count and the profile pager all read this same list.
     */
    private List<RecommendedUser> recommendedUsers = new ArrayList<>();

    /**
     * Passed to MultiUserInfoFragment when a card's avatar opens the profile pager; it stays null
     * if never set.
     */
    private SlideResultListener slideListener;

    public HotUserRecommendAdapter(Activity activity, IRequestHost requestHost,
                                   View containerView) {
        this.activity = activity;
        this.requestHost = requestHost;
        this.containerView = containerView;
        loadingDialog = CommonMethod.getLoadingDialog(activity);
        cityNameCache = new HashMap<>();
        cardMarginPx = DensityUtils.dip2px(activity, 8);
        // Placeholders are filled before any load, so the list shows blank cards at once instead
        // of being empty.
        fillPlaceholderUsers();
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Joining RelationshipObserver here ties relationship updates to a RecyclerView attaching
        // its observer; the matching override leaves RelationshipObserver when that observer is
        // removed.
        super.registerAdapterDataObserver(observer);
        RelationshipObserver.getInstance().registerObserver(this);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        RelationshipObserver.getInstance().unregisterObserver(this);
    }

    public void setSlideListener(SlideResultListener listener) {
        this.slideListener = listener;
    }

    /**
     * Requests the page in pageIndex and swaps the list in the UI callbacks. loadFailed belongs to
     * this one request: onUIStart resets it, onHandleError sets it and onUIFinish reads it, so
     * only a failure of this request hides the container.
     */
    private void loadRecommendUsers() {
        CommonHttpUtils.getOverseaUsers(new BluedUIHttpResponse<BluedEntityA<RecommendedUser>>(requestHost) {

            boolean loadFailed = false;

            @Override
            protected void onUIUpdate(BluedEntityA<RecommendedUser> entity) {
                handleRecommendUsers(entity);
            }

            @Override
            protected void onUIStart() {
                loadFailed = false;
                super.onUIStart();
            }

            protected void handleRecommendUsers(BluedEntityA<RecommendedUser> entityA) {
                // A page with data replaces the placeholders or the previous page entirely; an
                // empty page keeps the old rows but hides the container's children.
                if (entityA.hasData()) {
                    recommendedUsers.clear();
                    recommendedUsers.addAll(entityA.data);
                    notifyDataSetChanged();
                } else {
                    setContainerHidden(true);
                }
            }

            @Override
            public boolean onHandleError(int code, String message, String data) {
                loadFailed = true;
                return super.onHandleError(code, message, data);
            }

            @Override
            public void onUIFinish() {
                super.onUIFinish();
                // Failures reach this check through onHandleError; a successful request leaves
                // visibility as refresh() set it.
                if (loadFailed) {
                    setContainerHidden(true);
                }
            }
        }, requestHost, pageIndex, false, false);
    }

    /**
     * Hiding uses GONE, so the children take no space; showing makes every child visible. The
     * container view keeps its own visibility in both cases.
     */
    public void setContainerHidden(boolean isHidden) {
        int childCount;
        ViewGroup contentView = (ViewGroup)containerView;
        if (isHidden) {
            childCount = contentView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                contentView.getChildAt(i).setVisibility(View.GONE);
            }
        } else {
            childCount = contentView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                contentView.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * pageIndex runs from 0 to 5 and then wraps: from -1 the first call asks for page 0, from 4 it
     * asks for 5, and from 5 it goes back to 0.
     */
    public void refresh() {
        if (pageIndex < 5) {
            pageIndex++;
        } else {
            pageIndex = 0;
        }
        // Children are shown before the request, so a container hidden by an earlier empty or
        // failed load appears again; it is hidden again if this load also fails.
        setContainerHidden(false);
        loadRecommendUsers();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Every row uses the same layout, so the view type is ignored and the holder is always
        // this adapter's ViewHolder.
        bindItemViewHolder((ViewHolder)viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_recommond_user_list, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public void bindItemViewHolder(final ViewHolder viewHolder, final int position) {
        final RecommendedUser user = recommendedUsers.get(position);
        // An empty uid marks a placeholder from fillPlaceholderUsers. Its views are made INVISIBLE
        // rather than GONE, so the blank card keeps the size of a real one.
        boolean isAutoRecommendUser = TextUtils.isEmpty(user.uid);
        if (isAutoRecommendUser) {
            viewHolder.headerImage.setVisibility(View.INVISIBLE);
            viewHolder.flHeader.setVisibility(View.INVISIBLE);
            viewHolder.nameText.setVisibility(View.INVISIBLE);
            viewHolder.addressText.setVisibility(View.INVISIBLE);
            viewHolder.followText.setVisibility(View.INVISIBLE);
            viewHolder.deleteIcon.setVisibility(View.INVISIBLE);
            viewHolder.verifyIcon.setVisibility(View.INVISIBLE);
            viewHolder.llRecommend.setBackgroundResource(R.drawable.bg_hot_feed_recommend);
        } else {
            // 利用params调整不同view 的 margin值
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.llRecommend.getLayoutParams();
            // Holders are recycled, so the margin must be set back to 0 for the other rows;
            // otherwise a row that was once last would keep the extra right space.
            if (position == recommendedUsers.size() - 1) {
                layoutParams.rightMargin = cardMarginPx;
            } else {
                layoutParams.rightMargin = 0;
            }
            viewHolder.headerImage.setVisibility(View.VISIBLE);
            viewHolder.flHeader.setVisibility(View.VISIBLE);
            viewHolder.nameText.setVisibility(View.VISIBLE);
            viewHolder.addressText.setVisibility(View.VISIBLE);
            viewHolder.followText.setVisibility(View.VISIBLE);
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
            viewHolder.llRecommend.setBackgroundResource(R.drawable.bg_card_view);

            if (!TextUtils.isEmpty(user.avatar)) {
                LoadOptions options = new LoadOptions();
                options.defaultImageResId = R.drawable.bg_hot_feed_recommend_header;
                options.failImageResId = R.drawable.bg_hot_feed_recommend_header;
                // Requests an image half the screen width on each side, for example 540 by 540
                // pixels on a screen 1080 pixels wide.
                options.setSize(AppInfo.screenWidth >> 1, AppInfo.screenWidth >> 1);
                viewHolder.headerImage.loadImage
                        (ImageUtils.appendSizeSuffix(0, user.avatar), options, null);
            } else {
                // Cancelling matters for recycled holders: a load started for the previous user
                // could finish later and put that user's avatar on this card.
                viewHolder.headerImage.cancelLoading();
                viewHolder.headerImage.setImageDrawable(null);
                viewHolder.headerImage.setBackgroundResource(R.drawable.bg_hot_feed_recommend_header);
            }

            // vbadge is parsed with 0 as the fallback, so a missing or non-numeric badge hides the
            // icon.
            if (StringDealwith.parseIntOrDefault(user.vbadge, 0) > 0) {
                CommonMethod.setVerifyIcon(viewHolder.verifyIcon, user.vbadge, user.live, 3);
            } else {
                viewHolder.verifyIcon.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(user.name)) {
                viewHolder.nameText.setText(user.name);
            } else {
                viewHolder.nameText.setText("");
            }

            if (!TextUtils.isEmpty(user.age)) {
                viewHolder.ageText.setText(user.age + activity.getResources().getString(R.string.old));
            } else {
                viewHolder.ageText.setText("");
            }

            // The lookup result is cached under city_settled even when that key is null, because
            // HashMap accepts a null key.
            String addressText = cityNameCache.get(user.city_settled);
            if (TextUtils.isEmpty(addressText)) {
                addressText = CommonMethod.getCityName(user.city_settled);
                cityNameCache.put(user.city_settled, addressText);
            }
            viewHolder.addressText.setText(addressText);

            // Read once at bind time and captured by the follow listener. After a follow or
            // unfollow, notifyItemChanged rebinds the row, and the new binding captures the
            // updated value.
            final int relationship = StringDealwith.parseIntOrDefault(user.relationship, 0);
            // 这里设置follow按钮的状态
            UserUtils.getInstance().setFollowButtonState(activity, viewHolder.followText, relationship);

            viewHolder.followText.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Nothing happens while relationship is empty. Values 1 and 3 lead to the
                    // unfollow confirmation; any other value leads to a follow request, including
                    // non-numbers, which parse as 0.
                    if (!TextUtils.isEmpty(user.relationship)) {
                        // relationship为1或3时取消关注，否则关注
                        if (relationship == 1
                                || relationship == 3) {
                            unfollowUser(user, position);
                        } else {
                            followUser(user, position);
                        }
                    }
                }
            });

            viewHolder.headerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Opens the profile pager over the whole current list at this row's index,
                    // unless CommonMethod reports the relationship as blocked. Both tracking calls
                    // are made only when the pager opens.
                    if (!TextUtils.isEmpty(user.relationship)) {
                        if (!CommonMethod.isRelationshipBlocked(user.relationship)) {
                            RecommendUserBuriedPointTool.getInstance().sendRecommendPoint("tt_rec");
                            DataCollectManager.getInstance().recordEvent("UP",
                                    System.currentTimeMillis(), "UT");
                            MultiUserInfoFragment.open(activity, recommendedUsers, position,
                                    0, slideListener);
                        }
                    }
                }
            });

            viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The close request is sent with no callback, and the card is removed locally
                    // at once without waiting for the server.
                    CommonHttpUtils.closeOversea("1", user.uid, null, requestHost);
                    removeUser(user);
                }
            });
        }
    }

    /**
     * Shows the loading dialog and sends a follow from the logged-in uid to this user; a non-null
     * result stores the returned relationship in the user object.
     */
    private void followUser(final RecommendedUser user, final int position) {
        CommonMethod.showDialog(loadingDialog);
        CommonHttpUtils.followUser(new BluedUIHttpResponse<BluedEntityA<BluedRecommendUsers>>(requestHost) {

            @Override
            protected void onUIUpdate(BluedEntityA<BluedRecommendUsers> entity) {
                handleFollowResult(entity);
            }

            protected void handleFollowResult(BluedEntityA<BluedRecommendUsers> response) {
                BluedRecommendUsers data = response.getSingleData();
                if (data != null) {
                    // Updates the local login result and notifies the settings and user-info
                    // observers, so other screens that listen to them see the new follow.
                    UserInfo.getInstance().getLoginResult().setAttentionCount(1);
                    SystemSettingObserver.getInstance().notifyObservers();
                    UserInfoDataObserver.getInstance().notifyObservers();

                    user.relationship = data.relationship;
                    RecommendUserBuriedPointTool.getInstance().sendRecommendPoint("tt_follow");
                }
            }

            // Runs on success and on failure, so the dialog always closes. The row at the position
            // captured at bind time is rebound and shows either the new relationship or the
            // unchanged one.
            @Override
            public void onUIFinish() {
                super.onUIFinish();
                notifyItemChanged(position);
                CommonMethod.closeDialog(loadingDialog);
            }
        }, UserInfo.getInstance().getLoginResult().getUid(), user.uid, "", requestHost);
    }

    /**
     * Asks for confirmation first, and the request is sent only from the dialog's click listener.
     * Its callbacks mirror followUser, except that they pass -1 to setAttentionCount and use a
     * different tracking tag.
     */
    private void unfollowUser(final RecommendedUser user, final int position) {
        CommonAlertDialog.showDialog(activity, null,
                activity.getResources().getString(R.string.common_string_notice),
                activity.getResources().getString(R.string.cancel_follow_hint), null,
                null, new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        CommonMethod.showDialog(loadingDialog);
                        CommonHttpUtils.unfollowUser(new BluedUIHttpResponse<BluedEntityA<BluedRecommendUsers>>(requestHost) {

                            @Override
                            protected void onUIUpdate(BluedEntityA<BluedRecommendUsers> bluedEntity) {
                                handleUnfollowResult(bluedEntity);
                            }

                            protected void handleUnfollowResult(BluedEntityA<BluedRecommendUsers> entity) {
                                BluedRecommendUsers data = entity.getSingleData();
                                if (data != null) {
                                    UserInfoDataObserver.getInstance().notifyObservers();
                                    Gson gson = new Gson();
                                    UserInfo.getInstance().getLoginResult().setAttentionCount(-1);
                                    SystemSettingObserver.getInstance().notifyObservers();

                                    user.relationship = data.relationship;
                                    RecommendUserBuriedPointTool.getInstance().sendRecommendPoint("tt_following");
                                }
                            }

                            @Override
                            public void onUIFinish() {
                                super.onUIFinish();
                                notifyItemChanged(position);
                                CommonMethod.closeDialog(loadingDialog);
                            }
                        }, UserInfo.getInstance().getLoginResult().getUid(), user.uid, requestHost);
                    }

                }, null, null, true);
    }

    /**
     * Matches by reference, not by equals, so only the exact object bound to the clicked card is
     * removed.
     */
    private void removeUser(RecommendedUser user) {
        int loopIndex = 0;
        for (RecommendedUser recommendedUser : recommendedUsers) {
            if (recommendedUser == user) {
                recommendedUsers.remove(loopIndex);
                // notifyItemRangeChanged rebinds the rows after the removed one, because their
                // click listeners still hold their old positions.
                notifyItemRemoved(loopIndex);
                // 更新后面item的位置
                notifyItemRangeChanged(loopIndex, recommendedUsers.size());
                // Leaving the loop right after the removal stops the for-each iterator from
                // advancing over a list that has changed under it, which would throw
                // ConcurrentModificationException.
                break;
            }
            loopIndex++;
        }
    }

    @Override
    public int getItemCount() {
        // Placeholders are counted too, so a fresh adapter reports 15 items before any load.
        return recommendedUsers.size();
    }

    /**
     * Each call appends 15 more blank users to whatever the list already holds.
     */
    public void fillPlaceholderUsers() {
        for(int i = 0; i < 15; i++) {
            recommendedUsers.add(new RecommendedUser());
        }
    }

    /**
     * Called by RelationshipObserver. It updates every entry whose uid matches, not just the
     * first, and rebinds each one so its follow button and listeners pick up the new value.
     */
    @Override
    public void onRelationshipChanged(String targettUid, String relationship) {
        if (recommendedUsers != null) {
            for (int i = 0; i < recommendedUsers.size(); i++) {
                RecommendedUser user = recommendedUsers.get(i);
                if (user != null && targettUid.equals(user.uid)) {
                    user.relationship = relationship;
                    notifyItemChanged(i);

                }
            }
        }
    }

    /**
     * Looks up the card's child views once per inflated item, so binding does not repeat
     * findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llRecommend;
        FrameLayout flHeader;
        RoundedImageView headerImage;
        ImageView verifyIcon;
        TextView nameText;
        TextView ageText;
        TextView addressText;
        TextView followText;
        ImageView deleteIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            llRecommend = (LinearLayout) itemView.findViewById(R.id.ll_recommend);
            flHeader = (FrameLayout) itemView.findViewById(R.id.fl_recommed_header);
            headerImage = (RoundedImageView) itemView.findViewById(R.id.riv_header_view);
            verifyIcon = (ImageView) itemView.findViewById(R.id.iv_verify);
            nameText = (TextView) itemView.findViewById(R.id.tv_recommend_name);
            followText = (TextView) itemView.findViewById(R.id.tv_follow);
            addressText = (TextView) itemView.findViewById(R.id.tv_recommend_addr);
            ageText = (TextView) itemView.findViewById(R.id.tv_recommend_age);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);

        }
    }
}
