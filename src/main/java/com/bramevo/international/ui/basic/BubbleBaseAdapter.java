/*
 * Base class for list adapters that hold items of type T and keep a view holder of type H in each
 * row view's tag. Subclasses supply the row view, the holder and the binding. getView builds a row
 * and holder only when no recycled view is passed in, and always binds the holder for the
 * position.
 */
package com.bramevo.international.ui.basic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BubbleBaseAdapter<T, H> extends BaseAdapter {
    private Context context;

    public BubbleBaseAdapter(Context context) {
        this.context = context;
    }

    private List<T> items;

    /**
     * Replacing the list triggers a redraw; a null list makes getCount return 0.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // Unlike getCount there is no null check here; callers only ask for positions below
        // getCount.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when the list changes.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        if (convertView == null) {
            convertView = createItemView();
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (H) convertView.getTag();
        bindViewHolder(holder, position);
        return convertView;
    }

    public abstract H createViewHolder(View convertView);

    public abstract void bindViewHolder(H holder, final int position);

    public abstract View createItemView();
}
