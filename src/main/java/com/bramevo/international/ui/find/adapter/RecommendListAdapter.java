/*
 * Binds a list of recommended users to list rows and lets the viewer follow or unfollow each user
 * from their row. The caller fills the adapter with setUsers or appendUsers, which rewrite height
 * and weight for the current locale before storing. getView reads the stored objects, and the
 * optional sortType chooses whether a row shows an online dot or a distance label. Follow and
 * unfollow requests run behind a loading dialog; a reply copies the new relationship into the
 * row's object and notifyDataSetChanged rebinds, so the button state is read again from that
 * value. Tapping a row opens a profile pager over the whole list, starting at the tapped position.
 */
package com.bramevo.international.ui.find.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevo.android.core.BlueAppLocal;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.R;
import com.bramevo.international.dataCollect.DataCollectManager;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.find.model.BluedRecommendUsers;
import com.bramevo.international.ui.find.observer.SystemSettingObserver;
import com.bramevo.international.ui.find.observer.UserInfoDataObserver;
import com.bramevo.international.ui.user.BuriedPointTool;
import com.bramevo.international.ui.user.UserUtils;
import com.bramevo.international.ui.user.fragment.MultiUserInfoFragment;
import com.bramevo.international.ui.user.view.SlideResultListener;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.StringDealwith;
import com.bramevo.international.view.tip.CommonAlertDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * Row positions index straight into users; getItem and getItemId both return the position itself.
 */
public class RecommendListAdapter extends BaseAdapter {

    private IRequestHost requestHost;
    /**
     * Owned by the adapter: setUsers and appendUsers copy references into it, and getView reads
     * from it.
     */
    private List<BluedRecommendUsers> users = new ArrayList();
    private Activity activity;
    private LayoutInflater inflater;
    private int screenWidth;
    private Dialog loadingDialog;
    /**
     * Null or empty means the unsorted layout; "Default", "online" and "distance" each pick a
     * different pair of visible indicators in getView.
     */
    private String sortType;
    private SlideResultListener slideListener;
    /**
     * Stays 0 when the two-argument constructor is used; values 1 and 2 make a row tap send the
     * "profile_following" point.
     */
    private int fromCode = 0;

    public interface FromCode {
    }

    class ViewHolder {
        public RoundedImageView avatarView;
        public TextView nameView;
        public TextView ageView;
        public TextView heightView;
        public TextView weightView;
        public TextView followView;
        public ImageView verifyView;
        public TextView onlineView;
        public TextView distanceView;
        public TextView locationView;

        private ViewHolder() {
        }
    }

    public RecommendListAdapter(Activity activity, IRequestHost requestHost) {
        this.requestHost = requestHost;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        this.loadingDialog = CommonMethod.getLoadingDialog(activity);
    }


    /**
     * Same setup as the two-argument constructor, plus the fromCode that getView checks on row
     * taps.
     */
    public RecommendListAdapter(Activity activity, IRequestHost requestHost, int fromCode) {
        this.requestHost = requestHost;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        this.loadingDialog = CommonMethod.getLoadingDialog(activity);
        this.fromCode = fromCode;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public void setSlideResultListener(SlideResultListener slideListener) {
        this.slideListener = slideListener;
    }

    /**
     * Always clears the list and notifies the view, so passing null or an empty list empties the
     * list on screen.
     */
    public void setUsers(List<BluedRecommendUsers> users) {
        this.users.clear();
        if (users != null && users.size() > 0) {
            for (int i = 0; i < users.size(); i++) {
                //英制单位值转换
                if (BlueAppLocal.isChineseLocale()) {
                    // Writes the formatted strings back into the caller's objects, so the caller's
                    // list holds the formatted values too. The flag is false for a Chinese locale
                    // and true for any other.
                    users.get(i).height = CommonMethod.formatHeight(users.get(i).height, BlueAppLocal.getDefault(), false);
                    users.get(i).weight = CommonMethod.formatWeight(users.get(i).weight, BlueAppLocal.getDefault(), false);
                } else {
                    users.get(i).height = CommonMethod.formatHeight(users.get(i).height, BlueAppLocal.getDefault(), true);
                    users.get(i).weight = CommonMethod.formatWeight(users.get(i).weight, BlueAppLocal.getDefault(), true);
                }
            }
            this.users.addAll(users);
        }
        notifyDataSetChanged();
    }

    /**
     * Null or empty input changes nothing and sends no notification; otherwise the items are
     * formatted like those in setUsers and added after the existing rows.
     */
    public void appendUsers(List<BluedRecommendUsers> users) {
        if (users != null && users.size() > 0) {
            for (int i = 0; i < users.size(); i++) {
                //英制单位值转换
                if (BlueAppLocal.isChineseLocale()) {
                    users.get(i).height = CommonMethod.formatHeight(users.get(i).height, BlueAppLocal.getDefault(), false);
                    users.get(i).weight = CommonMethod.formatWeight(users.get(i).weight, BlueAppLocal.getDefault(), false);
                } else {
                    users.get(i).height = CommonMethod.formatHeight(users.get(i).height, BlueAppLocal.getDefault(), true);
                    users.get(i).weight = CommonMethod.formatWeight(users.get(i).weight, BlueAppLocal.getDefault(), true);
                }
            }
            this.users.addAll(users);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the user object; code that needs the user must index
        // into the list itself.
        return (Integer) position;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when there is no recycled view; its child views are cached in
        // a ViewHolder tag so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.fragment_recommend_list_item, null);
            holder.avatarView = (RoundedImageView) convertView.findViewById(R.id.header_view);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_view);
            holder.locationView = (TextView) convertView.findViewById(R.id.location_view);
            holder.ageView = (TextView) convertView.findViewById(R.id.age_view);
            holder.heightView = (TextView) convertView.findViewById(R.id.height_view);
            holder.weightView = (TextView) convertView.findViewById(R.id.weight_view);
            holder.followView = (TextView) convertView.findViewById(R.id.tv_follow);
            holder.verifyView = (ImageView) convertView.findViewById(R.id.img_verify);

            holder.onlineView = (TextView) convertView.findViewById(R.id.tv_online);
            holder.distanceView = (TextView) convertView.findViewById(R.id.tv_distance);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final BluedRecommendUsers user = users.get(position);

        CommonMethod.setVerifyIcon(holder.verifyView, user.vbadge, user.live, 3);

        LoadOptions options = new LoadOptions();
        options.failImageResId = options.defaultImageResId = R.drawable.user_bg_round;
        // The avatar is decoded at half the screen width in both dimensions, so a 1080-pixel-wide
        // screen requests 540 by 540.
        options.setSize(screenWidth >> 1, screenWidth >> 1);
        holder.avatarView.loadImage(ImageUtils.appendSizeSuffix(0, user.avatar), options, null);

        // Every branch sets both indicators, because a recycled row may still show the dot or
        // distance from its earlier user. A sortType outside these four cases leaves both views as
        // the recycled row had them.
        if (TextUtils.isEmpty(sortType)) {
            holder.distanceView.setVisibility(View.GONE);
            if (user.online_state == 1) {
                holder.onlineView.setVisibility(View.VISIBLE);
                holder.onlineView.setBackgroundResource(R.drawable.shape_common_oval_green);
            } else {
                holder.onlineView.setVisibility(View.GONE);
            }
        } else if ("Default".equals(sortType)) {
            holder.onlineView.setVisibility(View.GONE);
            holder.distanceView.setVisibility(View.GONE);
        } else if ("online".equals(sortType)) {
            if (user.online_state == 1) {
                holder.onlineView.setBackgroundResource(R.drawable.shape_common_oval_green);
            } else {
                holder.onlineView.setBackgroundResource(R.drawable.shape_common_oval_red);
            }
            holder.onlineView.setVisibility(View.VISIBLE);
            holder.distanceView.setVisibility(View.GONE);
        } else if ("distance".equals(sortType)) {
            // The numeric distance is turned into a string before formatting, and the true flag is
            // passed to formatDistance.
            holder.distanceView.setText(CommonMethod.formatDistance("" + user.distance, BlueAppLocal.getDefault(), true));
            holder.onlineView.setVisibility(View.GONE);
            holder.distanceView.setVisibility(View.VISIBLE);
        }

        // A note takes priority over the user's own name, and an empty string is set as a fallback
        // so a recycled row never keeps an earlier name.
        if (!TextUtils.isEmpty(user.note)) {
            holder.nameView.setText(user.note);
        } else if (!TextUtils.isEmpty(user.name)) {
            holder.nameView.setText(user.name);
        } else {
            holder.nameView.setText("");
        }

        if (!TextUtils.isEmpty(user.age)) {
            holder.ageView.setText(user.age + activity.getResources().getString(R.string.age_unit));
        } else {
            holder.ageView.setText("");
        }

        if (!TextUtils.isEmpty(user.height)) {
            holder.heightView.setText(user.height);
        } else {
            holder.heightView.setText("");
        }

        if (!TextUtils.isEmpty(user.weight)) {
            holder.weightView.setText(user.weight);
        } else {
            holder.weightView.setText("");
        }

        if (!TextUtils.isEmpty(user.city_settled)) {
            holder.locationView.setText(CommonMethod.getCityName(user.city_settled));
        } else {
            holder.locationView.setText("");
        }

        // Hides the follow button on the viewer's own row, matched by comparing uid with the
        // logged-in uid. A null uid always shows the button.
        if (user.uid != null && user.uid.equals(UserInfo.getInstance().getLoginResult().getUid())) {
            holder.followView.setVisibility(View.GONE);
        } else {
            holder.followView.setVisibility(View.VISIBLE);
        }

        // An unparsable or missing relationship counts as 0. The value is captured when the row is
        // bound, so the click handler uses it until the next rebind after a follow or unfollow
        // reply.
        final int relationship = StringDealwith.parseIntOrDefault(user.relationship, 0);
        UserUtils.getInstance().setFollowButtonState(activity, holder.followView, relationship);

        holder.followView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // relationships 1 and 3 mean the user is already followed
                if (relationship == 1 || relationship == 3) {
                    unfollowUser(user);
                } else {
                    followUser(user);
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                DataCollectManager.getInstance().recordEvent("UP",System.currentTimeMillis(),"RL");

                LogUtils.errorTagged("header url from list",ImageUtils.appendSizeSuffix(0, user.avatar));
                // Only fromCode 1 or 2 sends the extra point; the event record and the log call
                // run on every tap.
                if (fromCode == 2 || fromCode == 1) {
                    BuriedPointTool.getInstance().sendUserPoint("profile_following");
                }
                // Passes the whole list and the tapped position so the profile screen can page
                // through the neighbouring users, with slideListener receiving the slide results.
                MultiUserInfoFragment.open(activity, users, position, 0, slideListener);
            }
        });

        return convertView;
    }

    private void followUser(final BluedRecommendUsers user) {
        // The loading dialog is closed in onUIFinish, not in onUIUpdate, so it is dismissed after
        // the reply has been handled.
        CommonMethod.showDialog(loadingDialog);
        CommonHttpUtils.followUser(new BluedUIHttpResponse<BluedEntityA<BluedRecommendUsers>>(requestHost) {
            @Override
            protected void onUIUpdate(BluedEntityA<BluedRecommendUsers> entity) {
                onFollowResult((BluedEntityA) entity);
            }

            protected void onFollowResult(BluedEntityA<BluedRecommendUsers> entity) {
                // Passes 1 on follow, and unfollow passes -1; the two observer groups are notified
                // so other screens can refresh counts and profile data.
                UserInfo.getInstance().getLoginResult().setAttentionCount(1);
                SystemSettingObserver.getInstance().notifyObservers();
                UserInfoDataObserver.getInstance().notifyObservers();
                // Only the first returned entity is used; an empty or null data list leaves the
                // old relationship in place.
                if (entity.data != null && entity.data.size() > 0) {
                    user.relationship = entity.data.get(0).relationship;
                }
            }

            @Override
            public void onUIFinish() {
                // Rebinding makes getView re-read user.relationship, which updates the follow
                // button and the relationship captured by its click handler.
                notifyDataSetChanged();
                CommonMethod.closeDialog(loadingDialog);
            }

        }, UserInfo.getInstance().getLoginResult().getUid(), user.uid, "",   requestHost
        );
    }

    private void unfollowUser(final BluedRecommendUsers user) {
        // The request is sent only from the dialog's confirm listener, so the user must confirm
        // before anything is unfollowed.
        CommonAlertDialog.showDialog(activity, null, activity.getResources().getString(R.string.common_string_notice), activity.getResources().getString(R.string.cancel_follow_hint), null, null, new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        CommonMethod.showDialog(loadingDialog);
                        CommonHttpUtils.unfollowUser(new BluedUIHttpResponse<BluedEntityA<BluedRecommendUsers>>(requestHost) {
                            @Override
                            protected void onUIUpdate(BluedEntityA<BluedRecommendUsers> entity) {
                                onUnfollowResult((BluedEntityA) entity);
                            }

                            protected void onUnfollowResult(BluedEntityA<BluedRecommendUsers> entity) {
                                UserInfoDataObserver.getInstance().notifyObservers();
                                UserInfo.getInstance().getLoginResult().setAttentionCount(-1);
                                SystemSettingObserver.getInstance().notifyObservers();
                                if (entity.data != null && entity.data.size() > 0) {
                                    user.relationship = entity.data.get(0).relationship;
                                }
                            }

                            @Override
                            public void onUIFinish() {
                                notifyDataSetChanged();
                                CommonMethod.closeDialog(loadingDialog);
                            }
                        }, UserInfo.getInstance().getLoginResult().getUid(), user.uid,  requestHost
                        );
                    }
                }

                , null,

                null, true);
    }
}
