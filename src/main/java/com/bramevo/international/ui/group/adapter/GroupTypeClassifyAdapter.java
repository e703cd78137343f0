/*
 * Fills list rows from GroupNearbyBean: avatar with the default group head as placeholder, name,
 * member count, and distance formatted for the app's default locale. The row's button gets its
 * look and label from groups_in_members. A value of 1 gets the Chat look and sends the group card
 * through GroupUtils. Any other value gets the Join look and passes the gid to the
 * CallBackListener given at construction.
 */
package com.bramevo.international.ui.group.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bramevo.android.core.BlueAppLocal;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.international.R;
import com.bramevo.international.ui.group.GroupUtils;
import com.bramevo.international.ui.group.model.GroupNearbyBean;
import com.bramevo.international.utils.CommonMethod;

import java.util.List;

/**
 * Rows of the groups of one type: avatar, name, size, distance and description, with a Join
 * button for groups the user is not in and a Chat button for the others.
 */
public class GroupTypeClassifyAdapter extends GroupListBaseAdapter<GroupNearbyBean> {
    /**
     * Set once in the constructor. It is called without a null check when Join is tapped, so it
     * must be non-null whenever any row can show Join.
     */
    private CallBackListener listener;

    /**
     * Told when Join is tapped on a row.
     */
    public interface CallBackListener {
        /**
         * Receives the int gid of the row whose Join was tapped.
         */
        void onApplyClick(int groupGid);
    }

    /**
     * Taking a list of any GroupNearbyBean subtype lets a subclass pass, for example, a list of
     * GroupRecommendBean.
     */
    public GroupTypeClassifyAdapter(Context context, List<? extends GroupNearbyBean> groups, CallBackListener listener) {
        super(context, groups, R.layout.group_nearby_list_item, R.drawable.group_default_head);
        this.listener = listener;
    }

    @Override
    protected void bindView(View view, final GroupNearbyBean bean, int position) {
        ((RoundedImageView) view.findViewById(R.id.iv_group_avatar)).loadImage(bean.groups_avatar, loadOptions, null);
        ((TextView) view.findViewById(R.id.tv_group_name)).setText(bean.groups_name);
        ((TextView) view.findViewById(R.id.tv_group_num)).setText("" + bean.groups_members_count);
        ((TextView) view.findViewById(R.id.tv_group_location)).setText(
                CommonMethod.formatDistance("" + bean.groups_distance, BlueAppLocal.getDefault(), false));
        ((TextView) view.findViewById(R.id.tv_group_desc)).setText(
                TextUtils.isEmpty(bean.groups_description) ? "--" : bean.groups_description);

        TextView joinButton = (TextView) view.findViewById(R.id.group_join_text);
        // Background, text and colour are all set in both branches, because a recycled row may
        // still carry the other state's look.
        if (bean.groups_in_members == 1) {
            joinButton.setBackgroundResource(R.drawable.shape_group_nearby_join);
            joinButton.setText(R.string.group_chat);
            joinButton.setTextColor(ContextCompat.getColor(context, R.color.common_blue));
        } else {
            joinButton.setBackgroundResource(R.drawable.shape_group_nearby_join_ed);
            joinButton.setText(R.string.group_nearby_join);
            joinButton.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        // Each bind installs a new listener, so a recycled row always acts on the bean it
        // currently shows.
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.groups_in_members == 1) {
                    GroupUtils.getInstance().sendGroupCard(context, "" + bean.groups_gid, bean.groups_name,
                            bean.groups_avatar, "" + bean.vbadge);
                } else {
                    listener.onApplyClick(bean.groups_gid);
                }
            }
        });
    }
}
