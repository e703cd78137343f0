package com.bramevo.android.core.imagecache.drawable;

/**
 * A drawable that carries a recycle state for its bitmap; a drawable wrapping another takes over
 * the other's state. This build never recycles cached bitmaps, so the state is only carried along.
 */
public interface IRecyclingDrawable {

    int getRecycleState();

    void setRecycleState(int state);
}
