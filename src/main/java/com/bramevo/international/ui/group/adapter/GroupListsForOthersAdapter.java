package com.bramevo.international.ui.group.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.international.R;
import com.bramevo.international.ui.group.model.BluedMyAllGroupLists;
import com.bramevo.international.utils.CommonMethod;

import java.util.List;

/**
 * A user's groups in their sections (created, managed, joined). The first row of each section
 * carries the section's title.
 */
public class GroupListsForOthersAdapter extends BaseAdapter {
    private Context context;
    private List<BluedMyAllGroupLists> groups;
    private LoadOptions loadOptions;

    public GroupListsForOthersAdapter(Context context, List<BluedMyAllGroupLists> groups) {
        this.context = context;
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
            view = View.inflate(context, R.layout.item_group_my_list, null);
        }
        BluedMyAllGroupLists group = groups.get(position);
        TextView sectionView = (TextView) view.findViewById(R.id.tv_group_section);
        if (position == 0 || groups.get(position - 1).getType() != group.getType()) {
            sectionView.setText(group.getTitle());
            sectionView.setVisibility(View.VISIBLE);
        } else {
            sectionView.setVisibility(View.GONE);
        }
        ((RoundedImageView) view.findViewById(R.id.iv_group_avatar)).loadImage(group.getGroups_avatar(), loadOptions, null);
        ((TextView) view.findViewById(R.id.tv_group_name)).setText(group.getGroups_name());
        ((TextView) view.findViewById(R.id.tv_group_num)).setText(group.getGroups_members_count());
        ((TextView) view.findViewById(R.id.tv_group_location)).setText(CommonMethod.getCityName(group.getGroups_city()));
        ((TextView) view.findViewById(R.id.tv_group_desc)).setText(
                TextUtils.isEmpty(group.getGroups_description()) ? "--" : group.getGroups_description());
        return view;
    }
}
