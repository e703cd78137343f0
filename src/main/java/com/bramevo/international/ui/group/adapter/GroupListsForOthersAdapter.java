/*
 * Binds a user's groups to rows of one flat list ordered by section. Each row shows the group's
 * avatar, name, member count, city name and description, with "--" when there is no description. A
 * row shows its section header only when its type differs from the row above it, so the list's
 * order decides where headers appear.
 */
package com.bramevo.international.ui.group.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.international.R;
import com.bramevo.international.ui.group.model.BluedMyAllGroupLists;
import com.bramevo.international.utils.CommonMethod;

import java.util.List;

/**
 * A user's groups in their sections (created, managed, joined). The first row of each section
 * carries the section's title.
 */
public class GroupListsForOthersAdapter extends GroupListBaseAdapter<BluedMyAllGroupLists> {

    public GroupListsForOthersAdapter(Context context, List<BluedMyAllGroupLists> groups) {
        // The same drawable is used while the avatar loads and when it fails.
        super(context, groups, R.layout.item_group_my_list, R.drawable.group_default_head);
    }

    @Override
    protected void bindView(View view, BluedMyAllGroupLists group, int position) {
        TextView sectionView = (TextView) view.findViewById(R.id.tv_group_section);
        // For example, rows with types 0,0,1,2,2 show headers at positions 0, 2 and 3. A type that
        // appeared in two separate runs would get two headers.
        if (position == 0 || items.get(position - 1).getType() != group.getType()) {
            sectionView.setText(group.getTitle());
            sectionView.setVisibility(View.VISIBLE);
        } else {
            // Rows are recycled, so a view that showed a header for an earlier item has to be
            // hidden again here.
            sectionView.setVisibility(View.GONE);
        }
        ((RoundedImageView) view.findViewById(R.id.iv_group_avatar)).loadImage(group.getGroups_avatar(), loadOptions, null);
        ((TextView) view.findViewById(R.id.tv_group_name)).setText(group.getGroups_name());
        ((TextView) view.findViewById(R.id.tv_group_num)).setText(group.getGroups_members_count());
        ((TextView) view.findViewById(R.id.tv_group_location)).setText(CommonMethod.getCityName(group.getGroups_city()));
        ((TextView) view.findViewById(R.id.tv_group_desc)).setText(
                TextUtils.isEmpty(group.getGroups_description()) ? "--" : group.getGroups_description());
    }
}
