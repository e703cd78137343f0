/*
 * Horizontal scroll view that lets content be pulled up to 200 px past either edge, damps drags
 * that do not land exactly on an edge, and reports scroll movement plus the start and end of
 * scrolling. End detection is a debounce: each onScrollChanged cancels and re-posts a 100 ms
 * handler message, so onScrollEnd fires only after 100 ms without movement. scrollingActive links
 * the two paths: onScrollChanged sets it and fires onScrollStart only when it was false, and the
 * handler clears it.
 */
package com.bramevo.international.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ReboundHScrollView extends HorizontalScrollView {

	// 滚动的回调接口
	public interface OnScrollChangeListener {
		public void onScrollChanged2(int l, int t, int oldl, int oldt);
	}
	private OnScrollChangeListener scrollChangeListener;

	// 滚动状态改变的回调接口
	public interface OnScrollStateChangeListener {
		public void onScrollStart();
		public void onScrollEnd();
	}
	private OnScrollStateChangeListener scrollStateChangeListener;

	private boolean reboundEnabled = true; // 是否启用回弹效果
	private boolean scrollingActive = false; // 是否正在滚动

	public ReboundHScrollView(Context context) {
		super(context);
	}

	public ReboundHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReboundHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 实现回弹效果的核心代码
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY,
			int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

		// 最大越界距离固定为200，未到达边缘时滚动距离减半
		if (scrollX + deltaX == 0 || scrollX - scrollRangeX + deltaX == 0) {
			// Taken when the move lands exactly on the left edge (0) or the right edge
			// (scrollRangeX), e.g. scrollX 30 with deltaX -30; the full delta is kept.
			return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
					scrollRangeX, scrollRangeY, 200, maxOverScrollY, isTouchEvent);
		}
		// Compound assignment truncates toward zero, so 7 becomes 3, -7 becomes -3 and a delta of
		// 1 becomes 0.
		deltaX *= 0.5F;
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
				scrollRangeX, scrollRangeY, 200, maxOverScrollY, isTouchEvent);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (scrollChangeListener != null) {
			scrollChangeListener.onScrollChanged2(l, t, oldl, oldt);
		}

		// onScrollStart fires once when scrolling begins, not on every scroll change.
		if (scrollStateChangeListener != null && !scrollingActive) {
			scrollStateChangeListener.onScrollStart();
		}
		scrollingActive = true;

		// Removing the pending message before re-posting restarts the 100 ms timer on every
		// change.
		scrollHandler.removeMessages(STATE_MESSAGE_WHAT);
		scrollHandler.sendEmptyMessageDelayed(STATE_MESSAGE_WHAT, 100);
	}

	public void setMyOnScrollChangeListener(OnScrollChangeListener listener){
		this.scrollChangeListener = listener;
	}

	public void setOnScrollStateChangeListener(OnScrollStateChangeListener listener) {
		this.scrollStateChangeListener = listener;
	}

	private final int STATE_MESSAGE_WHAT = 1;
	/**
	 * Created without a Looper, so it runs on the thread that constructs the view. Returning false
	 * also lets the Handler's own handleMessage run.
	 */
	private Handler scrollHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == STATE_MESSAGE_WHAT) {
				scrollingActive = false;
				if (scrollStateChangeListener != null) {
					scrollStateChangeListener.onScrollEnd();
				}
			}
			return false;
		}
	});

}
