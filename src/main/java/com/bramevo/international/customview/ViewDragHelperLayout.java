/*
 * Lets the second child of a vertical LinearLayout be dragged up or down with a ViewDragHelper. On
 * release, the child either settles one screen height away or goes back to its laid-out top.
 * onFinishInflate picks children 1 and 2, and onLayout records their laid-out positions as the
 * return targets. onViewReleased stores in stateWillTo whether the settle leaves that home
 * position. When the helper goes idle, that flag chooses onSettleOpened or onSettleClosed, while
 * onDragOffset reports the distance during motion. ScaleChangeObserver turns capture on and off
 * through onScaleChanged, with registration tied to window attach and detach.
 */
package com.bramevo.international.customview;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.bramevo.international.ui.feed.observer.ScaleChangeObserver;

/**
 * 子 view 可上下拖动，松手后收起或回到原位的布局
 */
public class ViewDragHelperLayout extends LinearLayout implements ScaleChangeObserver.IScaleChangeObserver{

	private ViewDragHelper dragHelper; 
	//上面的可拖动的view
	private View draggableView;
	//下面一直显示的view
	private View fixedView;
	
	/**
	 * Laid-out position of the draggable view, refreshed on every layout pass; its y is the first
	 * choice of home target on a short release.
	 */
	private Point topPoint = new Point();
	/**
	 * Laid-out position of the fixed view; its y is the home target only when topPoint.y is 0.
	 */
	private Point bottomPoint = new Point();
	
	private OnLayoutStateListener layoutStateListener;
	
	/**
	 * Written on each release before settling and read when the helper returns to idle. It is true
	 * when the settle target is not the home position.
	 */
	private boolean stateWillTo;//true为open
	
	/**
	 * Starts true, so dragging works before any scale-change notification arrives.
	 */
	private boolean dragEnabled = true;
	
	/**
	 * Screen height in pixels; it sets the release thresholds, the off-screen settle targets and
	 * the offset passed to the listener.
	 */
	private int screenHeight;
	
	public ViewDragHelperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
			
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				Log.v("dddrb", "tryCaptureView");
				// Capture follows dragEnabled, which onScaleChanged sets. While it is false no
				// drag can start. Only the draggable view can be captured.
				return dragEnabled && child == draggableView;
			}

			// Returning 0 pins the child's left edge at 0, so the drag is vertical only.
			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				return 0;
			}
			
			// No vertical clamp, so the child can be pulled past either edge of the parent.
			@Override
			public int clampViewPositionVertical(View child, int top, int dy) {
				return top;
			}
			
			@Override
			public void onViewDragStateChanged(int state) {
				super.onViewDragStateChanged(state);
				switch (state) {
				// Idle follows the settle started in onViewReleased, so stateWillTo already holds
				// that release's outcome.
				case ViewDragHelper.STATE_IDLE:
					if(layoutStateListener != null){
						Log.v("dddrb", "stateWillTo = " + stateWillTo);
						if(!stateWillTo){
							layoutStateListener.onSettleClosed();
						}else {
							layoutStateListener.onSettleOpened();
						}
					}
					break;

				default:
					break;
				}
			}
			
			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				// A top above 0 means the child was dragged downward. A top of exactly 0 takes the
				// upward branch.
				if(releasedChild.getTop() > 0){
					int settleTop = 0;
					int topTemp = releasedChild.getTop();
					int distanceForRelease;
					// A fast downward fling (above 2000 px/s) cuts the release distance to 2% of
					// the screen; otherwise 40% is needed. With screenHeight 2000 that is 40 px or
					// 800 px.
					if(yvel > 2000){
						distanceForRelease = (int) ((0.02)*screenHeight);
					}else {
						distanceForRelease = (int) ((0.4)*screenHeight);
					}
					Log.v("dddrb", "releasedChild.getTop() = " + releasedChild.getTop());
					Log.v("dddrb", "distanceForRelease = " + distanceForRelease);
					Log.v("dddrb", "yvel = " + yvel);
					// Example with screenHeight 2000: a slow release at top 900 passes 800, so the
					// child settles at 2000, a full screen below; at top 500 it goes home.
					if(topTemp > distanceForRelease){
						settleTop = screenHeight;
					}else {
						// Home is topPoint.y if nonzero, else bottomPoint.y if nonzero, else 0.
						if(topPoint.y != 0){
							settleTop = topPoint.y;
						}else if(bottomPoint.y != 0){
							settleTop = bottomPoint.y;
						}else {
							settleTop = topPoint.y;
						}
					}
                     Log.v("dddrb", "settleTop-- = " + settleTop);

					// The same priority picks the reference point, so stateWillTo is true only
					// when the target is not home.
					if(topPoint.y != 0){
						stateWillTo = settleTop != topPoint.y;
					}else if(bottomPoint.y != 0){
						stateWillTo = settleTop != bottomPoint.y;
					}else {
						stateWillTo = settleTop != topPoint.y;
					}
					// Only starts the animation. invalidate leads to computeScroll, which advances
					// it frame by frame.
					dragHelper.settleCapturedViewAt(releasedChild.getLeft(), settleTop);
					invalidate();

				}else {
					int settleTop = 0;
					int topTemp = -releasedChild.getTop();
					int distanceForRelease = (int) ((0.4)*screenHeight);
					Log.v("dddrb", "releasedChild.getTop()-- = " + topTemp);
					Log.v("dddrb", "distanceForRelease-- = " + distanceForRelease);
					Log.v("dddrb", "yvel-- = " + yvel);

					// An upward fling has negative yvel, so -yvel above 2000 selects the 2%
					// threshold. Example: screenHeight 2000, child 50 px above with yvel -3000; 50
					// > 40, so it settles at -2000.
					if(topTemp > ((-yvel > 2000)?((int) ((0.02)*screenHeight)):((int) ((0.4)*screenHeight)))){
						settleTop = -screenHeight;
					}else {
						if(topPoint.y != 0){
							settleTop = topPoint.y;
						}else if(bottomPoint.y != 0){
							settleTop = bottomPoint.y;
						}else {
							settleTop = topPoint.y;
						}
					}
                    Log.v("dddrb", "settleBottom-- = " + settleTop);

					if(topPoint.y != 0){
						stateWillTo = settleTop == topPoint.y ? false : true;
					}else if(bottomPoint.y != 0){
						stateWillTo = settleTop == bottomPoint.y ? false : true;
					}else {
						stateWillTo = settleTop == topPoint.y ? false : true;
					}
					dragHelper.settleCapturedViewAt(releasedChild.getLeft(), settleTop);
					invalidate();
				}

			}

			// ViewDragHelper checks touch slop only on an axis whose range is above zero, so a
			// child as large as the parent gets no range from these.
			@Override
			public int getViewHorizontalDragRange(View child) {
				return getMeasuredWidth() - child.getMeasuredWidth();
			}
			
			@Override
			public int getViewVerticalDragRange(View child) {
				return getMeasuredHeight() - child.getMeasuredHeight();
			}
			
			@Override
			public void onViewPositionChanged(View changedView, int left, int top,
					int dx, int dy) {
				super.onViewPositionChanged(changedView, left, top, dx, dy);
				// The offset falls linearly with distance from top 0. For example, top 1000 of
				// 2000 gives alpha 127, and the listener gets 128. At top 0 it gets 255, and one
				// full screen away it gets 0.
				int alpha = (int)((1)*(Math.abs(top) * 1.0f/ screenHeight* 1.0f) * 255);
                if(layoutStateListener != null){
                	layoutStateListener.onDragOffset(-alpha+255);
                }
			}
		});
		dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepts only once the helper detects a drag on a capturable child, so taps still
		// reach the children.
		return dragHelper.shouldInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true keeps the rest of the gesture coming here so the helper sees the whole
		// drag.
		dragHelper.processTouchEvent(event);
		return true;
	}
	@Override
	public void computeScroll() {
		// continueSettling advances the settle one step and returns false when done, so the
		// invalidate loop stops there and the helper goes idle.
		if(dragHelper.continueSettling(true)){
			invalidate();
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// getChildAt returns null with too few children, and the matching point then stays at 0.
		if(draggableView != null){
			topPoint.x = draggableView.getLeft();
			topPoint.y = draggableView.getTop();
		}
		if(fixedView != null){
			bottomPoint.x = fixedView.getLeft();
			bottomPoint.y = fixedView.getTop();
		}
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child 0 is neither dragged nor tracked; both roles need at least three children.
		draggableView = getChildAt(1);
		fixedView = getChildAt(2);
		Log.v("dddrb", "mview = " + draggableView);
	}
	public void setOnLayoutStateListener(OnLayoutStateListener listener){
		this.layoutStateListener = listener;
	}
	public interface OnLayoutStateListener{
		void onSettleOpened();
		void onDragOffset(int startOffset);
		void onSettleClosed();
	}

	@Override
	public void onScaleChanged(boolean changeSuccess) {
        // false only blocks new captures in tryCaptureView; a drag already under way continues.
        dragEnabled = changeSuccess;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paired with removal on detach, so the observer holds this view only while it is
		// attached.
		ScaleChangeObserver.getInstance().addObserver(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ScaleChangeObserver.getInstance().removeObserver(this);
		this.removeAllViews();
		// abort cancels a running settle; if the helper was not idle it reports idle, so the
		// listener can still get a settle callback here.
		dragHelper.abort();
	}

}
