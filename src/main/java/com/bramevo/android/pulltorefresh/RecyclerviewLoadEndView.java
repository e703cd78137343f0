package com.bramevo.android.pulltorefresh;

import com.bramevo.international.R;

/**
 * The load-more footer that says "no more" once the list has ended, instead of disappearing.
 */
public class RecyclerviewLoadEndView extends RecyclerviewLoadMoreView {

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_end;
    }
}
