package com.bramevo.international.ui.group.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevo.international.R;
import com.bramevo.international.ui.group.model.GroupTypeCustomEntity;

import java.util.List;

/**
 * The cells of the group type grid: a picture over its label.
 */
public class GroupTypesAdapter extends BaseAdapter {
    private Context context;
    private List<GroupTypeCustomEntity> types;

    public GroupTypesAdapter(Context context, List<GroupTypeCustomEntity> types) {
        this.context = context;
        this.types = types;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = View.inflate(context, R.layout.item_group_type, null);
        }
        GroupTypeCustomEntity type = types.get(position);
        ((ImageView) view.findViewById(R.id.group_type_image)).setImageResource(type.imgID);
        ((TextView) view.findViewById(R.id.group_type_text)).setText(type.textID);
        return view;
    }
}
