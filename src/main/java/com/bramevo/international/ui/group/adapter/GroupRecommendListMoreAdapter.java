package com.bramevo.international.ui.group.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bramevo.international.R;
import com.bramevo.international.ui.group.fragment.GroupRecommendListFragment;
import com.bramevo.international.ui.group.model.GroupRecommendBean;

import java.util.List;

/**
 * Rows of the full list of new groups: the group rows of GroupTypeClassifyAdapter without the
 * distance, with Join opening the fragment's join dialog.
 */
public class GroupRecommendListMoreAdapter extends GroupTypeClassifyAdapter {

    public GroupRecommendListMoreAdapter(Context context, final GroupRecommendListFragment fragment, List<GroupRecommendBean> groups) {
        super(context, groups, new CallBackListener() {
            @Override
            public void onApplyClick(int groupGid) {
                fragment.showGroupDialog(groupGid);
            }
        });
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        view = super.getView(position, view, parent);
        view.findViewById(R.id.tv_group_location).setVisibility(View.GONE);
        return view;
    }
}
