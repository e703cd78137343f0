package com.bramevo.international.ui.group.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.international.R;
import com.bramevo.international.ui.group.GroupUtils;
import com.bramevo.international.ui.group.fragment.GroupRecommendListFragment;
import com.bramevo.international.ui.group.model.GroupRecommendBean;

import java.util.List;

/**
 * Rows of the full list of new groups: avatar, name, size and description, with Join (the
 * fragment's join dialog) or Chat for groups the user is already in.
 */
public class GroupRecommendListMoreAdapter extends BaseAdapter {
    private Context context;
    private GroupRecommendListFragment fragment;
    private List<GroupRecommendBean> groups;
    private LoadOptions loadOptions;

    public GroupRecommendListMoreAdapter(Context context, GroupRecommendListFragment fragment, List<GroupRecommendBean> groups) {
        this.context = context;
        this.fragment = fragment;
        this.groups = groups;
        loadOptions = new LoadOptions();
        loadOptions.defaultImageResId = R.drawable.group_default_head;
        loadOptions.failImageResId = R.drawable.group_default_head;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = View.inflate(context, R.layout.group_nearby_list_item, null);
            view.findViewById(R.id.tv_group_location).setVisibility(View.GONE);
        }
        final GroupRecommendBean bean = groups.get(position);
        ((RoundedImageView) view.findViewById(R.id.iv_group_avatar)).loadImage(bean.groups_avatar, loadOptions, null);
        ((TextView) view.findViewById(R.id.tv_group_name)).setText(bean.groups_name);
        ((TextView) view.findViewById(R.id.tv_group_num)).setText("" + bean.groups_members_count);
        ((TextView) view.findViewById(R.id.tv_group_desc)).setText(
                TextUtils.isEmpty(bean.groups_description) ? "--" : bean.groups_description);

        TextView joinButton = (TextView) view.findViewById(R.id.group_join_text);
        if (bean.groups_in_members == 1) {
            joinButton.setBackgroundResource(R.drawable.shape_group_nearby_join);
            joinButton.setText(R.string.group_chat);
            joinButton.setTextColor(ContextCompat.getColor(context, R.color.common_blue));
        } else {
            joinButton.setBackgroundResource(R.drawable.shape_group_nearby_join_ed);
            joinButton.setText(R.string.group_nearby_join);
            joinButton.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.groups_in_members == 1) {
                    GroupUtils.getInstance().sendGroupCard(context, "" + bean.groups_gid, bean.groups_name,
                            bean.groups_avatar, "" + bean.vbadge);
                } else {
                    fragment.showGroupDialog(bean.groups_gid);
                }
            }
        });
        return view;
    }
}
