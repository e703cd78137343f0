package com.bramevo.international.customview.flowLayout;

import android.view.View;

import java.util.List;

/**
 * Supplies the views of a TagFlowLayout, one per item of a list. After the list changes,
 * notifyDataChanged() rebuilds the layout's views.
 */
public abstract class TagAdapter<T> {

    private final List<T> data;
    private TagFlowLayout layout;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public abstract View getView(FlowLayout parent, int position, T item);

    /** A null list shows nothing. */
    int getCount() {
        return data == null ? 0 : data.size();
    }

    T getItem(int position) {
        return data.get(position);
    }

    void attachTo(TagFlowLayout layout) {
        this.layout = layout;
    }

    public void notifyDataChanged() {
        if (layout != null) {
            layout.rebuildViews();
        }
    }
}
