package com.bramevo.international.ui.find.adapter;

import android.widget.BaseAdapter;

import com.bramevo.international.ui.user.view.SlideResultListener;

/**
 * Base of the friends grid adapters: a list adapter that reports where the profile pager ended.
 */
public abstract class FriendsBaseAdapter extends BaseAdapter {
    protected SlideResultListener slideResultListener;
}
