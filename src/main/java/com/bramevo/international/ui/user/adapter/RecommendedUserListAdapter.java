/*
 * Loads recommended users page by page through CommonHttpUtils.getOverseaUsers and shows them in a
 * pull-to-refresh list. The list's refresh and load-more callbacks drive loadUsers, and the `page`
 * field is state shared between a request and its response callback. Each row shows the avatar,
 * verify icon, age/height/weight, follower count and a follow button. The button runs follow or
 * cancelFollow; on success those copy the server's relationship into the user and redraw the list.
 * Tapping a row opens MultiUserInfoFragment over the whole list. listType (1–5) selects which
 * analytics point each click sends.
 */
package com.bramevo.international.ui.user.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.BlueAppLocal;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.customview.PhotoGridView;
import com.bramevo.international.dataCollect.DataCollectManager;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.feed.fragment.FeedDetailsFragment;
import com.bramevo.international.ui.feed.model.BluedIngSelfFeed;
import com.bramevo.international.ui.feed.model.Ticktock;
import com.bramevo.international.ui.find.model.BluedRecommendUsers;
import com.bramevo.international.ui.find.observer.SystemSettingObserver;
import com.bramevo.international.ui.find.observer.UserInfoDataObserver;
import com.bramevo.international.ui.user.RecommendUserBuriedPointTool;
import com.bramevo.international.ui.user.UserUtils;
import com.bramevo.international.ui.user.fragment.MultiUserInfoFragment;
import com.bramevo.international.ui.user.model.RecommendedUser;
import com.bramevo.international.ui.user.view.SlideResultListener;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.utils.StringDealwith;
import com.bramevo.international.view.tip.CommonAlertDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class RecommendedUserListAdapter extends BaseAdapter {
    private IRequestHost requestHost;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Backing list for the rows; loadUsers appends every page that has data, and a successful
     * refresh clears it first; MultiUserInfoFragment.open receives the whole list.
     */
    private List<RecommendedUser> users = new ArrayList();
    /**
     * Next page number sent to getOverseaUsers; reset to 0 by a refresh, advanced by one after
     * each response with data, and for listType 1 also stepped past firstPage.
     */
    private int page = 0;
    private SlideResultListener slideListener;
    /**
     * Options for grid thumbnails in PhotoAdapter, built once in initViews and reused for every
     * cell.
     */
    private LoadOptions photoOptions;
    /**
     * Chooses the analytics point set in the track* methods (1–5); value 1 also skips firstPage,
     * and value 2 sets the last argument of getOverseaUsers to true.
     */
    private int listType;
    private RenrenPullToRefreshListView listView;

    private int screenWidth;
    /**
     * Shown while a follow or unfollow request runs and closed in that request's onUIFinish.
     */
    private Dialog loadingDialog;
    /**
     * Page index that a listType 1 list skips when loading.
     */
    private int firstPage = 0;

    /**
     * initViews must run before any getView call, because it creates the inflater and the photo
     * options that rows use.
     */
    public RecommendedUserListAdapter(Context context, RenrenPullToRefreshListView listView,
                                      IRequestHost requestHost, int listType, int firstPage) {
        this.requestHost = requestHost;
        this.context = context;
        this.listType = listType;
        this.listView = listView;
        this.firstPage = firstPage;
        initViews();

        // A pull-down reloads from page 0 and replaces the rows; load-more appends the next page
        // to the existing rows.
        this.listView.setOnPullDownListener(new RenrenPullToRefreshListView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                loadUsers(true);
            }

            @Override
            public void onLoadMore() {
                loadUsers(false);
            }
        });
        // Puts the list into its refreshing state 100 ms after construction, once the list can
        // handle it.
        this.listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecommendedUserListAdapter.this.listView.setRefreshing();
            }
        }, 100);

    }

    public void setSlideResultListener(SlideResultListener listener) {
        this.slideListener = listener;
    }

    /**
     * Example for listType 1 with firstPage 2: a refresh requests page 0, and data moves page to
     * 1. A load-more then requests page 1, and data moves page to 2. The next load-more finds page
     * equal to firstPage, steps to 3 and requests page 3.
     */
    private void loadUsers(final boolean refresh) {
        if (refresh) {
            page = 0;
        }
        if (listType == 1) {
            if (page == firstPage) {
                page++;
            }
        }

        CommonHttpUtils.getOverseaUsers(new BluedUIHttpResponse<BluedEntityA<RecommendedUser>>(requestHost) {
            // Set by onHandleError and cleared in onUIStart, so onUIFinish can tell whether this
            // request failed and stop auto load-more.
            boolean hasError;

            @Override
            protected void onUIUpdate(BluedEntityA<RecommendedUser> responseData) {
                handleData((BluedEntityA) responseData);
            }

            @Override
            protected void onUIStart() {
                super.onUIStart();
                hasError = false;
            }

            // With no data, nothing is cleared and page does not advance, so a refresh that
            // returns nothing keeps the old rows. Auto load-more is hidden, which marks the end of
            // the list.
            protected void handleData(BluedEntityA<RecommendedUser> result) {
                if (result.hasData()) {
                    if (refresh) {
                        // The list is cleared only once replacement data has arrived, so the old
                        // rows stay on screen until then.
                        users.clear();
                    }
                    page++;
                    users.addAll(result.data);

                    listView.showAutoLoadMore();
                    notifyDataSetChanged();
                } else {
                    listView.hideAutoLoadMore();
                }

            }

            @Override
            public boolean onHandleError(int errorCode, String error, String errorMessage) {
                hasError = true;
                return super.onHandleError(errorCode, error, errorMessage);
            }

            @Override
            public void onUIFinish() {
                super.onUIFinish();
                // Both completion calls are made because this one callback serves both refresh and
                // load-more requests.
                listView.onRefreshComplete();
                listView.onLoadMoreComplete();
                if (hasError) {
                    listView.hideAutoLoadMore();
                }
            }
        }, requestHost, page, true, listType == 2);
    }

    /**
     * Sizes decoded thumbnails to half the screen width; for example, a 1080 px screen gives
     * 540×540 (1080 >> 1).
     */
    private void initViews() {
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        inflater = LayoutInflater.from(context);
        loadingDialog = CommonMethod.getLoadingDialog(context);
        photoOptions = new LoadOptions();
        photoOptions.cacheOnDisk = true;
        photoOptions.fadeIn = false;
        photoOptions.defaultImageResId = R.drawable.shape_black_photo_bg;
        photoOptions.failImageResId = R.drawable.shape_black_photo_bg;
        photoOptions.setSize(AppInfo.screenWidth >> 1, AppInfo.screenWidth >> 1);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Uses the ViewHolder pattern to reuse rows. Every view is set on each bind, including empty
     * texts, because a recycled row would otherwise show the previous user's values.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_feed_recommended_user_list, null);
            viewHolder.avatar = (RoundedImageView) convertView.findViewById(R.id.riv_header_view);
            viewHolder.verifyIcon = (ImageView) convertView.findViewById(R.id.iv_verify);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.detailsText = (TextView) convertView.findViewById(R.id.tv_user_details);
            viewHolder.descriptionText = (TextView) convertView.findViewById(R.id.tv_description);
            viewHolder.followButton = (TextView) convertView.findViewById(R.id.tv_follow);
            viewHolder.imagesGrid = (PhotoGridView) convertView.findViewById(R.id.gv_post_images);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final RecommendedUser user = users.get(position);
        // Avatar options are built on each bind, with a placeholder shape that is also used on
        // failure and a size of half the screen width.
        LoadOptions options = new LoadOptions();
        options.defaultImageResId = R.drawable.shape_black_avatar_bg;
        options.failImageResId = R.drawable.shape_black_avatar_bg;
        options.setSize(AppInfo.screenWidth >> 1, AppInfo.screenWidth >> 1);

        viewHolder.avatar.loadImage(ImageUtils.appendSizeSuffix(1, user.avatar), options, null);

        if (!TextUtils.isEmpty(user.name)) {
            viewHolder.nameText.setText(user.name);
        } else {
            viewHolder.nameText.setText("");
        }
        CommonMethod.setVerifyIcon(viewHolder.verifyIcon, user.vbadge, user.live, 3);
        // Details appear only when age is present; height and weight are formatted for the app
        // locale. For example, age "25" gives "25" + the "old" string + " / " + height + " / " +
        // weight.
        if (!TextUtils.isEmpty(user.age)) {
            String details = user.age + context.getString(R.string.old) + " / "
                    + CommonMethod.formatHeight(user.height + "", BlueAppLocal.getDefault(), true) + " / "
                    + CommonMethod.formatWeight(user.weight + "", BlueAppLocal.getDefault(), true);
            viewHolder.detailsText.setText(details);
        } else {
            viewHolder.detailsText.setText("");
        }
        if (!TextUtils.isEmpty(user.following)) {
            viewHolder.descriptionText.setText(user.following + " " + context.getString(R.string.fans));
        } else {
            viewHolder.descriptionText.setText("");
        }

        // A missing or unparsable relationship counts as 0, which shows the follow action. The
        // value is captured when the row is bound; after follow or unfollow, notifyDataSetChanged
        // rebinds the row so the new relationship is used.
        final int relationship = StringDealwith.parseIntOrDefault(user.relationship, 0);
        final ViewHolder viewHolder1 = viewHolder;
        UserUtils.getInstance().setFollowButtonState(context, viewHolder.followButton, relationship);
        // Hides the button on the signed-in user's own row; INVISIBLE keeps its layout space so
        // rows stay aligned.
        if (UserInfo.getInstance().getLoginResult().getUid().equals(user.uid)) {
            viewHolder.followButton.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.followButton.setVisibility(View.VISIBLE);
        }

        viewHolder.followButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // relationship 1 or 3: already followed, so offer to unfollow
                if (relationship == 1 || relationship == 3) {
                    cancelFollow(user);
                } else {
                    follow(user, viewHolder1);
                }
            }
        });


        // A tap does nothing for blocked relationships or an empty uid. Otherwise it records the
        // analytics point and the "UP" event, then opens the profile pager over the full list at
        // this position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (!CommonMethod.isRelationshipBlocked(user.relationship)) {
                    if (!TextUtils.isEmpty(user.uid)) {
                        trackRecommendClick();
                        DataCollectManager.getInstance().recordEvent("UP", System.currentTimeMillis(), "UT");
                        MultiUserInfoFragment.open(context, users, position, 0, slideListener);
                    }
                }
            }
        });
        // Touches on the grid outside any photo act like a row tap; returning false leaves the
        // event for the grid.
        viewHolder.imagesGrid.setOnTouchInvalidPositionListener(new PhotoGridView.OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int motionEvent) {
                if (!CommonMethod.isRelationshipBlocked(user.relationship)) {
                    if (!TextUtils.isEmpty(user.uid)) {
                        trackRecommendClick();
                        DataCollectManager.getInstance().recordEvent("UP", System.currentTimeMillis(), "UT");
                        MultiUserInfoFragment.open(context, users, position, 0, slideListener);
                    }
                }
                return false;
            }
        });

        // The post-images grid is hidden on every bind, whatever the listeners above are set to.
        viewHolder.imagesGrid.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Shows a confirmation dialog first, and sends the unfollow request only from its button
     * listener. On data, it notifies both observers, passes -1 to setAttentionCount and stores the
     * new relationship. onUIFinish rebinds and closes the loading dialog whether the request
     * succeeded or failed.
     */
    private void cancelFollow(final RecommendedUser user) {

        CommonAlertDialog.showDialog(
                context, null,
                context.getResources().getString(R.string.common_string_notice),
                context.getResources().getString(R.string.cancel_follow_hint), null, null,
                new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        CommonMethod.showDialog(loadingDialog);
                        CommonHttpUtils.unfollowUser(new BluedUIHttpResponse<BluedEntityA<BluedRecommendUsers>>(requestHost) {
                            @Override
                            protected void onUIUpdate(BluedEntityA<BluedRecommendUsers> responseData) {
                                handleData((BluedEntityA) responseData);
                            }

                            protected void handleData(BluedEntityA<BluedRecommendUsers> result) {
                                if (result.hasData()) {
                                    UserInfoDataObserver.getInstance().notifyObservers();
                                    UserInfo.getInstance().getLoginResult().setAttentionCount(-1);
                                    SystemSettingObserver.getInstance().notifyObservers();
                                    // The relationship is copied from the first returned entry, so
                                    // the rebind flips the button to the follow state.
                                    user.relationship = result.data.get(0).relationship;
                                    trackFollowingClick();

                                }
                            }

                            @Override
                            public void onUIFinish() {
                                super.onUIFinish();
                                notifyDataSetChanged();
                                CommonMethod.closeDialog(loadingDialog);
                            }


                        }, UserInfo.getInstance().getLoginResult().getUid(), user.uid, requestHost);
                    }
                }, null, null, true);
    }


    /**
     * Sends the follow request at once with no confirmation, using the loading dialog. On data, it
     * passes 1 to setAttentionCount, notifies both observers and stores the returned relationship;
     * onUIFinish rebinds and closes the dialog whether the request succeeded or failed.
     */
    private void follow(final RecommendedUser user, final ViewHolder viewHolder1) {
        CommonMethod.showDialog(loadingDialog);
        CommonHttpUtils.followUser(new BluedUIHttpResponse<BluedEntityA<BluedRecommendUsers>>(requestHost) {
            @Override
            protected void onUIUpdate(BluedEntityA<BluedRecommendUsers> responseData) {
                handleData((BluedEntityA) responseData);
            }

            protected void handleData(BluedEntityA<BluedRecommendUsers> result) {
                if (result.hasData()) {
                    UserInfo.getInstance().getLoginResult().setAttentionCount(1);
                    SystemSettingObserver.getInstance().notifyObservers();
                    UserInfoDataObserver.getInstance().notifyObservers();
                    user.relationship = result.data.get(0).relationship;
                    trackFollowClick();
                }
            }

            @Override
            public void onUIFinish() {
                super.onUIFinish();
                notifyDataSetChanged();
                CommonMethod.closeDialog(loadingDialog);
            }
        }, UserInfo.getInstance().getLoginResult().getUid(), user.uid, "", requestHost);
    }


    /**
     * Caches the row's child views in the row's tag so that recycled rows skip findViewById.
     */
    class ViewHolder {
        public RoundedImageView avatar;
        public ImageView verifyIcon;
        public TextView nameText;
        public TextView detailsText;
        public TextView descriptionText;
        public TextView followButton;
        public PhotoGridView imagesGrid;

        private ViewHolder() {}
    }

    /**
     * Maps listType 1–5 to the matching REC_ICON point. Any other listType sends an empty string.
     */
    private void trackRecommendClick() {
        String prePoint = "";
        switch (listType) {
            case 1:
                prePoint = RecommendUserBuriedPointTool.getInstance().REC_ICON_VM;
                break;

            case 2:
                prePoint = RecommendUserBuriedPointTool.getInstance().REC_ICON_REG;
                break;

            case 3:
                prePoint = RecommendUserBuriedPointTool.getInstance().REC_ICON_NB;
                break;

            case 4:
                prePoint = RecommendUserBuriedPointTool.getInstance().REC_ICON_TL;
                break;

            case 5:
                prePoint = RecommendUserBuriedPointTool.getInstance().REC_ICON_MFF;
                break;
        }
        RecommendUserBuriedPointTool.getInstance().sendRecommendPoint(prePoint);
    }

    /**
     * Sent after a successful follow; maps listType 1–5 to the REC_FOLLOW points, and any other
     * value sends an empty string.
     */
    private void trackFollowClick() {
        String prePoint = "";
        switch (listType) {
            case 1:
                prePoint = RecommendUserBuriedPointTool.getInstance().REC_FOLLOW_VM;
                break;

            case 2:
                prePoint = RecommendUserBuriedPointTool.getInstance().REC_FOLLOW_REG;
                break;

            case 3:
                prePoint = RecommendUserBuriedPointTool.getInstance().REC_FOLLOW_NB;
                break;

            case 4:
                prePoint = RecommendUserBuriedPointTool.getInstance().REC_FOLLOW_TL;
                break;

            case 5:
                prePoint = RecommendUserBuriedPointTool.getInstance().REC_FOLLOW_MFF;
                break;
        }
        RecommendUserBuriedPointTool.getInstance().sendRecommendPoint(prePoint);
    }

    /**
     * Sent after a successful unfollow; maps listType 1–5 to the REC_FOLLOWING points, and any
     * other value sends an empty string.
     */
    private void trackFollowingClick() {
        String prePoint = "";
        switch (listType) {
            case 1:
                prePoint = RecommendUserBuriedPointTool.getInstance().REC_FOLLOWING_VM;
                break;

            case 2:
                prePoint = RecommendUserBuriedPointTool.getInstance().REC_FOLLOWING_REG;
                break;

            case 3:
                prePoint = RecommendUserBuriedPointTool.getInstance().REC_FOLLOWING_NB;
                break;

            case 4:
                prePoint = RecommendUserBuriedPointTool.getInstance().REC_FOLLOWING_TL;
                break;

            case 5:
                prePoint = RecommendUserBuriedPointTool.getInstance().REC_FOLLOWING_MFF;
                break;
        }
        RecommendUserBuriedPointTool.getInstance().sendRecommendPoint(prePoint);

    }

    /**
     * Sent by PhotoAdapter when a thumbnail with a feed id is tapped; maps listType 1–5 to the
     * REC_VIDEO points.
     */
    private void trackVideoClick() {
        String prePoint = "";
        switch (listType) {
            case 1:
                prePoint = RecommendUserBuriedPointTool.getInstance().REC_VIDEO_VM;
                break;

            case 2:
                prePoint = RecommendUserBuriedPointTool.getInstance().REC_VIDEO_REG;
                break;

            case 3:
                prePoint = RecommendUserBuriedPointTool.getInstance().REC_VIDEO_NB;
                break;

            case 4:
                prePoint = RecommendUserBuriedPointTool.getInstance().REC_VIDEO_TL;
                break;

            case 5:
                prePoint = RecommendUserBuriedPointTool.getInstance().REC_VIDEO_MFF;
                break;
        }
        RecommendUserBuriedPointTool.getInstance().sendRecommendPoint(prePoint);

    }

    /**
     * Binds Ticktock entries into thumbnail cells using the outer adapter's context and
     * photoOptions. Entries with type "2" show a play icon, and a tap opens that entry's feed
     * details.
     */
    public class PhotoAdapter extends BaseAdapter {
        private List<Ticktock> feeds;
        RecommendedUserListAdapter outerAdapter;

        @Override
        public int getCount() {
            return feeds.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = LayoutInflater.from(outerAdapter.context).inflate(R.layout.fragment_feed_grid_item, null);
                viewHolder = new ViewHolder();
                viewHolder.photo = (RoundedImageView) convertView.findViewById(R.id.photo_view);
                viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.iv_play);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Converts a 2 dp corner radius to pixels for the current screen density.
            viewHolder.photo.setCornerRadius(DensityUtils.dip2px(outerAdapter.context, 2.0f));
            if (!TextUtils.isEmpty(feeds.get(position).type) && feeds.get(position).type.equals("2")) {
                viewHolder.playIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.playIcon.setVisibility(View.GONE);
            }
            // An image is requested only when the entry has a non-empty url.
            if (!TextUtils.isEmpty(feeds.get(position).url)) {
                viewHolder.photo.loadImage(feeds.get(position).url, outerAdapter.photoOptions, null);
            }

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Entries without a feed_id ignore taps. Otherwise the video analytics point
                    // is sent, and FeedDetailsFragment opens with the id and a new empty
                    // BluedIngSelfFeed.
                    if (!TextUtils.isEmpty(feeds.get(position).feed_id)) {
                        outerAdapter.trackVideoClick();
                        BluedIngSelfFeed feed = new BluedIngSelfFeed();
                        FeedDetailsFragment.start(outerAdapter.context, feeds.get(position).feed_id, feed, "", 0);
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            RoundedImageView photo;
            ImageView playIcon;

            private ViewHolder() {}
        }
    }
}
