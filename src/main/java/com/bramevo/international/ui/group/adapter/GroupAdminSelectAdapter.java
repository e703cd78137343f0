package com.bramevo.international.ui.group.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.international.R;
import com.bramevo.international.ui.group.model.BluedGroupMemberInfo.GroupMembersDetail;

import java.util.List;

/**
 * Rows of group members: avatar, name, "age / height / weight" and the member's role.
 */
public class GroupAdminSelectAdapter extends BaseAdapter {
    private Context context;
    private List<GroupMembersDetail> members;
    private LoadOptions loadOptions;

    public GroupAdminSelectAdapter(Context context, List<GroupMembersDetail> members) {
        this.context = context;
        this.members = members;
        loadOptions = new LoadOptions();
        loadOptions.defaultImageResId = R.drawable.user_bg_round;
        loadOptions.failImageResId = R.drawable.user_bg_round;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = View.inflate(context, R.layout.item_group_member, null);
        }
        GroupMembersDetail member = members.get(position);
        ((RoundedImageView) view.findViewById(R.id.iv_member_avatar)).loadImage(member.getAvatar(), loadOptions, null);
        ((TextView) view.findViewById(R.id.tv_member_name)).setText(member.getName());
        ((TextView) view.findViewById(R.id.tv_member_detail)).setText(
                member.getAge() + " / " + member.getHeight() + " / " + member.getWeight());
        TextView roleView = (TextView) view.findViewById(R.id.tv_member_role);
        if ("1".equals(member.getIs_creator())) {
            roleView.setText(R.string.group_role_creator);
            roleView.setVisibility(View.VISIBLE);
        } else if ("1".equals(member.getIs_admin())) {
            roleView.setText(R.string.group_role_admin);
            roleView.setVisibility(View.VISIBLE);
        } else {
            roleView.setVisibility(View.GONE);
        }
        return view;
    }
}
