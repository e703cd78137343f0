/*
 * Fills the cells of a grid from GroupTypeCustomEntity, setting the image and the text from the
 * entity's resource ids. Nothing is loaded over the network, so no placeholder is passed.
 */
package com.bramevo.international.ui.group.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevo.international.R;
import com.bramevo.international.ui.group.model.GroupTypeCustomEntity;

import java.util.List;

/**
 * The cells of the group type grid: a picture over its label.
 */
public class GroupTypesAdapter extends GroupListBaseAdapter<GroupTypeCustomEntity> {

    public GroupTypesAdapter(Context context, List<GroupTypeCustomEntity> types) {
        super(context, types, R.layout.item_group_type);
    }

    /**
     * imgID and textID must be valid resource ids; setText with an int looks up a string resource.
     */
    @Override
    protected void bindView(View view, GroupTypeCustomEntity type, int position) {
        ((ImageView) view.findViewById(R.id.group_type_image)).setImageResource(type.imgID);
        ((TextView) view.findViewById(R.id.group_type_text)).setText(type.textID);
    }
}
