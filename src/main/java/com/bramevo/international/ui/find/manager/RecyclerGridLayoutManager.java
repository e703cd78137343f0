/*
 * Grid layout manager whose smooth scrolling runs at an adjustable speed. smoothScrollToPosition
 * builds a LinearSmoothScroller that reads scrollSpeedFactor, and setFastSpeed and setNormalSpeed
 * change that factor. A speed change therefore takes effect on the next scroll request, not on one
 * already running.
 */
package com.bramevo.international.ui.find.manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class RecyclerGridLayoutManager extends GridLayoutManager {
    /**
     * Divided by screen density in calculateSpeedPerPixel, so at density 2 this starting value
     * gives 0.015 milliseconds per pixel.
     */
    private float        scrollSpeedFactor = 0.03f;
    /**
     * Kept for the scroller's constructor and for the display metrics that both speed setters
     * read.
     */
    private Context      context;

    public RecyclerGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.context = context;
    }

    public RecyclerGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        this.context = context;
    }

    public RecyclerGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView,
                                       RecyclerView.State state, int position) {
        // A new scroller is made on each call, so it uses whatever factor is current at that
        // moment.
        LinearSmoothScroller scroller = new LinearSmoothScroller(context){
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The scroller treats this as milliseconds per pixel, so a smaller result means a
                // faster scroll.
                return scrollSpeedFactor/displayMetrics.density;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    /**
     * Switches to the fast scroll speed
     */
    public void setFastSpeed(){
        // Multiplying by density cancels the division in calculateSpeedPerPixel, so this gives 0.01
        // ms per pixel on any screen, three times as fast as the normal 0.03.
        scrollSpeedFactor = 0.01f * context.getResources().getDisplayMetrics().density;
    }

    /**
     * set it back again
     */
    public void setNormalSpeed(){
        // Same density scaling as setFastSpeed, giving 0.03 milliseconds per pixel on any screen.
        scrollSpeedFactor = 0.03f * context.getResources().getDisplayMetrics().density;
    }
}
