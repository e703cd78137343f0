package com.bramevo.android.similarity.view.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.bramevo.international.R;

/**
 * A vertical container holding a LoadingLayout header above a scrollable view. Pulling the view
 * down while it is at its top reveals the header; releasing past the header's height starts a
 * refresh, which the caller ends with onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Direction of a pull: from the start (top) of the view. */
    public enum Mode {
        PULL_FROM_START
    }

    public enum Orientation {
        VERTICAL
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Pull-down refreshes; reaching the end of the view asks for more. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    /** The pull moves the header by the finger's distance divided by this. */
    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final int touchSlop;

    private State state = State.RESET;
    private boolean refreshEnabled = true;
    private boolean loadingMore;
    private boolean beingDragged;
    private float initialY, lastY, initialX;
    private int headerHeight;
    private ValueAnimator scrollAnimator;

    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private OnPullEventListener<T> onPullEventListener;
    /** See setIfIgnoreFirstScroll. */
    protected boolean ignoreFirstScroll;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        headerLayout = createLoadingLayout(context, a);
        a.recycle();
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    private static LoadingLayout createLoadingLayout(Context context, TypedArray a) {
        try {
            return (LoadingLayout) Class.forName(PullToRefreshHelper.loadingLayoutClassName)
                    .getConstructor(Context.class, Mode.class, Orientation.class, TypedArray.class)
                    .newInstance(context, Mode.PULL_FROM_START, Orientation.VERTICAL, a);
        } catch (Exception e) {
            throw new IllegalStateException("cannot create loading layout "
                    + PullToRefreshHelper.loadingLayoutClassName, e);
        }
    }

    protected abstract T createRefreshableView(Context context);

    /** True when the view shows its first row at the top, so a pull down reveals the header. */
    protected boolean isReadyForPull() {
        return !refreshableView.canScrollVertically(-1);
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    /** When true, the first scroll report after a listener is set (from layout, not from the user) is dropped. */
    public void setIfIgnoreFirstScroll(boolean ignore) {
        ignoreFirstScroll = ignore;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        onPullEventListener = listener;
    }

    public boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    /** Shows the header as refreshing and calls the refresh listener. */
    public void setRefreshing() {
        if (state != State.REFRESHING) {
            setState(State.REFRESHING);
        }
    }

    /** Ends a refresh or a load of more: the header goes away and the view is idle again. */
    public void onRefreshComplete() {
        loadingMore = false;
        if (state != State.RESET) {
            setState(State.RESET);
        }
    }

    /** Called by subclasses when the end of the view is reached; asks once for more until completed. */
    protected void onReachEnd() {
        if (onRefreshListener2 != null && state == State.RESET && !loadingMore) {
            loadingMore = true;
            onRefreshListener2.onPullUpToRefresh(this);
        }
    }

    private void setState(State newState) {
        state = newState;
        switch (newState) {
            case RESET:
                headerLayout.reset();
                smoothScrollTo(0);
                break;
            case PULL_TO_REFRESH:
                headerLayout.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                headerLayout.releaseToRefresh();
                break;
            case REFRESHING:
                headerLayout.refreshing();
                smoothScrollTo(-headerHeight);
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(this);
                } else if (onRefreshListener2 != null) {
                    onRefreshListener2.onPullDownToRefresh(this);
                }
                break;
        }
        if (onPullEventListener != null) {
            onPullEventListener.onPullEvent(this, newState, Mode.PULL_FROM_START);
        }
    }

    private void smoothScrollTo(int y) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), y).setDuration(200);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The header sits above the top edge, hidden by a negative top padding.
        headerHeight = headerLayout.getMeasuredHeight();
        if (getPaddingTop() != -headerHeight) {
            setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), getPaddingBottom());
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!refreshEnabled || state == State.REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = ev.getY();
                initialX = ev.getX();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                if (isReadyForPull() && dy > touchSlop && dy > Math.abs(ev.getX() - initialX)) {
                    // The pull counts from here, so the slop does not make the header jump.
                    initialY = lastY = ev.getY();
                    beingDragged = true;
                }
                break;
            default:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!refreshEnabled || !beingDragged) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                lastY = ev.getY();
                int scroll = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
                scrollTo(0, scroll);
                if (headerHeight > 0) {
                    headerLayout.onPull(Math.abs(scroll) / (float) headerHeight);
                }
                State pulled = -scroll > headerHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
                if (scroll != 0 && pulled != state) {
                    setState(pulled);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                setState(state == State.RELEASE_TO_REFRESH ? State.REFRESHING : State.RESET);
                return true;
            default:
                return true;
        }
    }
}
