package com.bramevo.android.foundation.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Lets its (first) child be dragged up or down: released past a quarter of the height the layout
 * counts as closed (the host closes the screen), otherwise the child slides back.
 */
public class ViewDragHelperLayout extends FrameLayout {

    public interface OnLayoutStateListener {
        void onLayoutClosed();

        void onLayoutRestored();

        void onDragStarted();

        void onDragEnded();

        /** offset: how far (px) the child is dragged from its place, down positive. */
        void onDragging(int offset);
    }

    private final int touchSlop;
    private boolean scrollDisable;
    private OnLayoutStateListener listener;
    private float downX;
    private float downY;
    private boolean dragging;

    public ViewDragHelperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrollDisable(boolean scrollDisable) {
        this.scrollDisable = scrollDisable;
    }

    public void setOnLayoutStateListener(OnLayoutStateListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !scrollDisable && getChildCount() > 0 && track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollDisable || getChildCount() == 0) {
            return false;
        }
        track(ev);
        return true;
    }

    /** Follows one gesture; true while the child is being dragged. */
    private boolean track(MotionEvent ev) {
        View child = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Only a mainly vertical move starts a drag, so a pager around keeps its swipes.
                if (!dragging && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
                    dragging = true;
                    if (listener != null) {
                        listener.onDragStarted();
                    }
                }
                if (dragging) {
                    child.setTranslationY(dy);
                    if (listener != null) {
                        listener.onDragging((int) dy);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (listener != null) {
                        listener.onDragEnded();
                    }
                    release(child);
                    return true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    private void release(View child) {
        if (Math.abs(child.getTranslationY()) > getHeight() / 4f) {
            if (listener != null) {
                listener.onLayoutClosed();
            }
        } else {
            child.animate().translationY(0).setDuration(200).start();
            if (listener != null) {
                listener.onLayoutRestored();
            }
        }
    }
}
