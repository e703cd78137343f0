package com.bramevo.android.pulltorefresh;

import com.bramevo.international.R;
import com.chad.library.adapter.base.loadmore.LoadMoreView;

/**
 * Load-more footer of the app's RecyclerView lists: a spinner while loading, "tap to load more"
 * after a failure, and nothing once the list has ended.
 */
public class RecyclerviewLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.recyclerview_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return 0;
    }
}
