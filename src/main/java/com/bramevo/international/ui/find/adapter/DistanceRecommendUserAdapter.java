/*
 * Shows recommended users as cards in a RecyclerView, each with avatar, badge, name, age, city, a
 * follow button and a delete button; an entry with an empty uid is drawn as a blank placeholder
 * card instead. Binding reads the shared users list and installs click listeners that capture the
 * bound position, so removals and follow results trigger rebinding to keep those positions and
 * button states current. Follow and unfollow go through CommonHttpUtils and write the returned
 * relationship back into the model before the row is redrawn. While RecyclerView has a data
 * observer registered, the adapter also listens to RelationshipObserver, so relationship changes
 * made elsewhere update matching cards.
 */
package com.bramevo.international.ui.find.adapter;

import android.app.Activity;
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
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.international.R;
import com.bramevo.international.dataCollect.DataCollectManager;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.find.model.BluedRecommendUsers;
import com.bramevo.international.ui.find.model.DistanceNearbyUser;
import com.bramevo.international.ui.find.observer.SystemSettingObserver;
import com.bramevo.international.ui.find.observer.UserInfoDataObserver;
import com.bramevo.international.ui.user.BuriedPointTool;
import com.bramevo.international.ui.user.RecommendUserBuriedPointTool;
import com.bramevo.international.ui.user.UserUtils;
import com.bramevo.international.ui.user.fragment.MultiUserInfoFragment;
import com.bramevo.international.ui.user.observer.RelationshipObserver;
import com.bramevo.international.ui.user.view.SlideResultListener;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.AdjustUtils;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.utils.StringDealwith;
import com.bramevo.international.view.tip.CommonAlertDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DistanceRecommendUserAdapter extends RecyclerView.Adapter implements RelationshipObserver.IRelationshipObserver {
    private Activity activity;
    private IRequestHost requestHost;
    /**
     * Maps city_settled codes to names from CommonMethod.getCityName, so a code is resolved once
     * per adapter as long as the resolved name is non-empty.
     */
    private Map<String, String> cityCache;

    /**
     * Passed as the same list object to MultiUserInfoFragment.open, so both sides see one list.
     */
    private List<DistanceNearbyUser> users;
    /**
     * 8dp in pixels, e.g. 24 at density 3; given only to the last card as its right margin.
     */
    private int horizontalMargin;
    private SlideResultListener slideListener;

    /**
     * A null list becomes an empty ArrayList so getItemCount and binding never see null; cityCache
     * is created here because the field starts out null.
     */
    public DistanceRecommendUserAdapter(Activity activity, IRequestHost requestHost, List<DistanceNearbyUser> users) {
        this.activity = activity;
        this.requestHost = requestHost;
        this.users = users;
        if (this.users == null) {
            this.users = new ArrayList<>();
        }
        if (cityCache == null) {
            cityCache = new HashMap<>();
        }
        horizontalMargin = DensityUtils.dip2px(activity, 8.0F);
    }

    /**
     * Stores the caller's list itself, not a copy, and redraws every row; unlike the constructor
     * it keeps whatever is passed.
     */
    public void setUsers(List<DistanceNearbyUser> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    /**
     * Handed to every profile screen opened from a card.
     */
    public void setSlideResultListener(SlideResultListener listener) {
        slideListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is one view type, so viewType is not used.
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only creates this adapter's ViewHolder.
        bindUserItem((ViewHolder) viewHolder, position);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the view gets layout params from the parent while RecyclerView
        // adds the view itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_recommond_user_list, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    /**
     * Chooses placeholder or full card by uid; because RecyclerView reuses holders, each branch
     * sets visibility, background and the root listener again instead of relying on the last bind.
     */
    public void bindUserItem(ViewHolder holder, final int position) {
        final DistanceNearbyUser user = users.get(position);
        if (TextUtils.isEmpty(user.uid)) {
            holder.headerView.setVisibility(View.INVISIBLE);
            holder.headerContainer.setVisibility(View.INVISIBLE);
            holder.nameView.setVisibility(View.INVISIBLE);
            holder.addrView.setVisibility(View.INVISIBLE);
            holder.followView.setVisibility(View.INVISIBLE);
            holder.deleteView.setVisibility(View.INVISIBLE);
            holder.verifyView.setVisibility(View.INVISIBLE);
            holder.root.setBackgroundResource(R.drawable.bg_hot_feed_recommend);
            holder.root.setOnClickListener(null);
        } else {
            // The cast requires ll_recommend's parent in the item layout to be a RelativeLayout.
            // Only the last position gets the extra right margin, e.g. position 4 of 5 users; the
            // else branch clears it on holders last bound at the end.
            RelativeLayout.LayoutParams params0 = (RelativeLayout.LayoutParams) holder.root.getLayoutParams();
            if (position == users.size() - 1) {
                params0.rightMargin = horizontalMargin;
            } else {
                params0.rightMargin = 0;
            }
            holder.headerView.setVisibility(View.VISIBLE);
            holder.headerContainer.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.addrView.setVisibility(View.VISIBLE);
            holder.followView.setVisibility(View.VISIBLE);
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.root.setBackgroundResource(R.drawable.bg_card_view);

            // A fresh LoadOptions per bind; the decode size is half the screen width both ways,
            // e.g. 540x540 on a 1080px screen, with the round drawable shown while loading and on
            // failure.
            final LoadOptions options = new LoadOptions();
            options.failImageResId = R.drawable.user_bg_round;
            options.defaultImageResId = R.drawable.user_bg_round;
            options.setSize(AppInfo.screenWidth >> 1, AppInfo.screenWidth >> 1);
            holder.headerView.loadImage(ImageUtils.appendSizeSuffix(0, user.avatar), options, null);
            // Both flags are parsed as integers with 0 as the fallback given here; a positive
            // vbadge wins over is_new, and with neither the badge takes no space.
            int vbadge = StringDealwith.parseIntOrDefault(user.vbadge, 0);
            int is_new = StringDealwith.parseIntOrDefault(user.is_new, 0);
            //先判断下是否为认证用户
            if (vbadge > 0) {
                CommonMethod.setVerifyIcon(holder.verifyView, user.vbadge, user.live, 3);
                //否则才是新用户
            } else if (is_new > 0) {
                holder.verifyView.setVisibility(View.VISIBLE);
                holder.verifyView.setImageResource(R.drawable.v_round_new_user);
            } else {
                holder.verifyView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(user.name)) {
                holder.nameView.setText(user.name);
            } else {
                holder.nameView.setText("");
            }
            // The localized R.string.old text is appended directly after the age; empty name or
            // age clears the text so a recycled holder shows no stale value.
            if (!TextUtils.isEmpty(user.age)) {
                holder.ageView.setText(user.age + this.activity.getResources().getString(R.string.old));
            } else {
                holder.ageView.setText("");
            }


            // A cached empty name is looked up again, since only a non-empty cache hit skips
            // getCityName.
            String cityCn = cityCache.get(user.city_settled);
            if (TextUtils.isEmpty(cityCn)) {
                cityCn = CommonMethod.getCityName(user.city_settled);
                cityCache.put(user.city_settled, cityCn);
            }
            holder.addrView.setText(cityCn);
            // Read once at bind time; the follow handlers rebind the row afterwards to refresh it.
            // Values 1 and 3 count as already followed and lead to the unfollow dialog, any other
            // value to a follow request, and an empty relationship string makes the button do
            // nothing.
            final int relationship = StringDealwith.parseIntOrDefault(user.relationship, 0);
            UserUtils.getInstance().setFollowButtonState(activity, holder.followView, relationship);
            holder.followView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (!TextUtils.isEmpty(user.relationship)) {
                        if (relationship == 1 || relationship == 3) {
                            unfollowUser(user, position);
                        } else {
                            followUser(user, position);
                        }
                    }
                }
            });
            // The card opens the profile only when the relationship is known, not blocked by
            // CommonMethod.isRelationshipBlocked, and the user is not the logged-in one; the whole
            // list and this position go along with slideListener.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    AdjustUtils.trackEvent(AdjustUtils.eventTokenD);//点击推荐页面中的用户
                    if (!TextUtils.isEmpty(user.relationship) && !CommonMethod.isRelationshipBlocked(user.relationship) &&
                            !user.uid.equals(UserInfo.getInstance().getLoginResult().getUid())) {
                        BuriedPointTool.getInstance().sendUserPoint("profile_popular");
                        DataCollectManager.getInstance().recordEvent("UP", System.currentTimeMillis(), "UT");
                        MultiUserInfoFragment.open(activity, users, position, 0, slideListener);
                    }
                }
            });

            // The avatar applies only the not-self check, so it also opens profiles the card click
            // skips for empty or blocked relationships.
            holder.headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    AdjustUtils.trackEvent(AdjustUtils.eventTokenD);//点击推荐页面中的用户
                    if (!user.uid.equals(UserInfo.getInstance().getLoginResult().getUid())) {
                        BuriedPointTool.getInstance().sendUserPoint("profile_popular");
                        DataCollectManager.getInstance().recordEvent("UP", System.currentTimeMillis(), "UT");
                        MultiUserInfoFragment.open(activity, users, position, 0, slideListener);
                    }
                }
            });
            // Reports the card to the server through closeOversea with no response handler and
            // drops it locally at once, without waiting for the result.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    CommonHttpUtils.closeOversea("1", user.uid, null, requestHost);
                    removeUser(user);
                }
            });
        }
    }


    /**
     * Finds the entry by reference rather than by uid, removes the first match and stops; breaking
     * right after remove keeps the for-each from continuing over the changed list, which would
     * throw ConcurrentModificationException. Rows from index onward are rebound because their
     * listeners captured positions that are now one too high, e.g. after removing index 1 the card
     * formerly at 3 rebinds as 2.
     */
    private void removeUser(DistanceNearbyUser user) {
        int index = 0;
        for (DistanceNearbyUser item : users) {
            if (item == user) {
                users.remove(index);
                notifyItemRemoved(index);
                notifyItemRangeChanged(index, users.size());
                break;
            }
            index++;
        }
    }

    /**
     * Sends a follow from the logged-in uid to user.uid. onUIUpdate routes to handleResult, which
     * adjusts the attention count, notifies both observers and, when data has an entry, copies its
     * relationship into the model; onUIFinish then rebinds the captured position so the button is
     * redrawn from the model.
     */
    private void followUser(final DistanceNearbyUser user, final int position) {
        CommonHttpUtils.followUser(new BluedUIHttpResponse<BluedEntityA<BluedRecommendUsers>>(requestHost) {
            protected void onUIUpdate(BluedEntityA<BluedRecommendUsers> bluedEntityA) {
                handleResult(bluedEntityA);
            }

            protected void handleResult(BluedEntityA<BluedRecommendUsers> bluedEntityA) {
                UserInfo.getInstance().getLoginResult().setAttentionCount(1);
                SystemSettingObserver.getInstance().notifyObservers();
                UserInfoDataObserver.getInstance().notifyObservers();
                if (bluedEntityA.data != null && bluedEntityA.data.size() > 0) {
                    user.relationship = bluedEntityA.data.get(0).relationship;
                    RecommendUserBuriedPointTool.getInstance().sendRecommendPoint("tt_follow");
                }
            }

            @Override
            protected void onUIFinish() {
                super.onUIFinish();
                notifyItemChanged(position);
            }
        }, UserInfo.getInstance().getLoginResult().getUid(), user.uid, "", this.requestHost);
    }

    /**
     * Asks for confirmation first; only the dialog's positive listener sends the unfollow request,
     * whose handlers mirror followUser with -1 passed to setAttentionCount and tt_following sent
     * as the point, then rebind the captured position.
     */
    private void unfollowUser(final DistanceNearbyUser user, final int position) {
        CommonAlertDialog.showDialog(activity, null,
                activity.getResources().getString(R.string.common_string_notice),
                activity.getResources().getString(R.string.cancel_follow_hint),
                null, null, new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        CommonHttpUtils.unfollowUser(new BluedUIHttpResponse<BluedEntityA<BluedRecommendUsers>>(requestHost) {
                                    protected void onUIUpdate(BluedEntityA<BluedRecommendUsers> bluedEntityA) {
                                        handleResult(bluedEntityA);
                                    }

                                    protected void handleResult(BluedEntityA<BluedRecommendUsers> bluedEntityA) {
                                        UserInfoDataObserver.getInstance().notifyObservers();
                                        UserInfo.getInstance().getLoginResult().setAttentionCount(-1);
                                        SystemSettingObserver.getInstance().notifyObservers();
                                        if (bluedEntityA.data != null && bluedEntityA.data.size() > 0) {
                                            user.relationship = bluedEntityA.data.get(0).relationship;
                                            RecommendUserBuriedPointTool.getInstance().sendRecommendPoint("tt_following");
                                        }
                                    }

                                    @Override
                                    public void onUIFinish() {
                                        notifyItemChanged(position);
                                    }
                                },
                                UserInfo.getInstance().getLoginResult().getUid(),
                                user.uid,
                                requestHost);
                    }
                }, null, null, true);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Looks each child up once when the holder is created; the casts fix the view types the item
     * layout must use.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout root;
        FrameLayout headerContainer;
        RoundedImageView headerView;
        TextView nameView;
        TextView ageView;
        TextView addrView;
        TextView followView;
        ImageView deleteView;
        ImageView verifyView;

        public ViewHolder(View view) {
            super(view);
            root = (LinearLayout) view.findViewById(R.id.ll_recommend);
            headerContainer = (FrameLayout) view.findViewById(R.id.fl_recommed_header);
            headerView = (RoundedImageView) view.findViewById(R.id.riv_header_view);
            verifyView = (ImageView) view.findViewById(R.id.iv_verify);
            nameView = (TextView) view.findViewById(R.id.tv_recommend_name);
            followView = (TextView) view.findViewById(R.id.tv_follow);
            addrView = (TextView) view.findViewById(R.id.tv_recommend_addr);
            ageView = (TextView) view.findViewById(R.id.tv_recommend_age);
            deleteView = (ImageView) view.findViewById(R.id.iv_delete);
        }
    }

    /**
     * Updates only the first card whose uid matches and rebinds that row alone; later entries with
     * the same uid keep their old relationship.
     */
    @Override
    public void onRelationshipChanged(String userId, String relationShip) {
        for (int i = 0; i < this.users.size(); i++) {
            DistanceNearbyUser nearbyUser = this.users.get(i);
            String nearbyUserId = nearbyUser.uid;
            if (nearbyUserId.equals(userId)) {
                nearbyUser.relationship = relationShip;
                this.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * RecyclerView registers its data observer when this adapter is set on it, so the
     * RelationshipObserver subscription follows attaching, and the matching unregister below drops
     * it.
     */
    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        RelationshipObserver.getInstance().registerObserver(this);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        RelationshipObserver.getInstance().unregisterObserver(this);
    }
}
