/*
 * Fills each row from one GroupMembersDetail, giving the base adapter the member row layout and a
 * round default image. The role label shows creator when is_creator is "1", otherwise admin when
 * is_admin is "1", and is hidden otherwise.
 */
package com.bramevo.international.ui.group.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.international.R;
import com.bramevo.international.ui.group.model.BluedGroupMemberInfo.GroupMembersDetail;

import java.util.List;

/**
 * Rows of group members: avatar, name, "age / height / weight" and the member's role.
 */
public class GroupAdminSelectAdapter extends GroupListBaseAdapter<GroupMembersDetail> {

    public GroupAdminSelectAdapter(Context context, List<GroupMembersDetail> members) {
        super(context, members, R.layout.item_group_member, R.drawable.user_bg_round);
    }

    @Override
    protected void bindView(View view, GroupMembersDetail member, int position) {
        ((RoundedImageView) view.findViewById(R.id.iv_member_avatar)).loadImage(member.getAvatar(), loadOptions, null);
        ((TextView) view.findViewById(R.id.tv_member_name)).setText(member.getName());
        ((TextView) view.findViewById(R.id.tv_member_detail)).setText(
                member.getAge() + " / " + member.getHeight() + " / " + member.getWeight());
        TextView roleView = (TextView) view.findViewById(R.id.tv_member_role);
        // Creator is checked first, so a member flagged as both shows creator only. The flags are
        // compared to the string "1", so any other value, null included, counts as not set.
        if ("1".equals(member.getIs_creator())) {
            roleView.setText(R.string.group_role_creator);
            roleView.setVisibility(View.VISIBLE);
        } else if ("1".equals(member.getIs_admin())) {
            roleView.setText(R.string.group_role_admin);
            roleView.setVisibility(View.VISIBLE);
        } else {
            // GONE is set explicitly because a recycled row may still show the previous member's
            // label.
            roleView.setVisibility(View.GONE);
        }
    }
}
