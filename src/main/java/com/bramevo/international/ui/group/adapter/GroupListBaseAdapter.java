package com.bramevo.international.ui.group.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bramevo.android.core.imagecache.LoadOptions;

import java.util.List;

/**
 * The group screens' list adapters: one row layout over a list of items, each row filled in by
 * bindView. loadOptions show the placeholder given (if any) while a row's picture loads and when it
 * fails.
 */
public abstract class GroupListBaseAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final List<? extends T> items;
    protected final LoadOptions loadOptions = new LoadOptions();
    private final int layoutId;

    protected GroupListBaseAdapter(Context context, List<? extends T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    protected GroupListBaseAdapter(Context context, List<? extends T> items, int layoutId, int placeholderId) {
        this(context, items, layoutId);
        loadOptions.defaultImageResId = placeholderId;
        loadOptions.failImageResId = placeholderId;
    }

    protected abstract void bindView(View view, T item, int position);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = View.inflate(context, layoutId, null);
        }
        bindView(view, items.get(position), position);
        return view;
    }
}
