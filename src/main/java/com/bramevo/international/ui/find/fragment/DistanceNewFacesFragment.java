/*
 * Shows new users in a three-column grid, using DistanceBaseFragment's recycler view and
 * presenter, with the list type "new_oversea". Load-more asks the presenter for the next page, and
 * bindUsers either replaces the grid or appends to it. onPositionChanged scrolls a given item's
 * row to the top; when the item lies below the screen, mScrollPending and the scroll listener
 * finish the alignment once the smooth scroll has stopped.
 */
package com.bramevo.international.ui.find.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.pulltorefresh.RecyclerviewLoadMoreView;
import com.bramevo.android.pulltorefresh.RecyclerViewSpacing;
import com.bramevo.international.R;
import com.bramevo.international.ui.find.adapter.DistanceNewFacesAdapter;
import com.bramevo.international.ui.find.manager.RecyclerGridLayoutManager;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * Desc 新人首页
 */
public class DistanceNewFacesFragment extends DistanceBaseFragment {

	private DistanceNewFacesAdapter mAdapter;

	/**
	 * Opens this page in a TerminalActivity with no arguments.
	 */
	public static void start(Context context) {
		TerminalActivity.showFragment(context, DistanceNewFacesFragment.class, null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getRecyclerView().setClipToPadding(false);
		getRecyclerView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// The layout manager is kept in a field because onPositionChanged and the scroll listener
		// query its visible positions.
		mLayoutManager = new RecyclerGridLayoutManager(getContext(), 3);
		getRecyclerView().setLayoutManager(mLayoutManager);
		RecyclerViewSpacing spacing = new RecyclerViewSpacing(getActivity(), 3, 3, -3);
		getRecyclerView().addItemDecoration(spacing);
		mAdapter = new DistanceNewFacesAdapter(getActivity(), this);
		getRecyclerView().setAdapter(mAdapter);
		mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
			@Override
			public void onLoadMoreRequested() {
				// The false flag asks for the next page rather than a reset.
				presenter.loadMoreUsers(getListType(), false);
			}
		}, getRecyclerView());

		mAdapter.setLoadMoreView(new RecyclerviewLoadMoreView());

		getRecyclerView().setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// finish a scroll to a target that was off screen: align it to the top once the
				// smooth scroll has stopped, as it does on reaching the target
				if (mScrollPending && !mLayoutManager.isSmoothScrolling()) {
					mScrollPending = false;
					// The result is the target's index among the attached children; for example, a
					// target of 14 with the first visible item at 9 gives child 5, whose top
					// becomes the scroll distance.
					int first = mTargetPosition - mLayoutManager.findFirstVisibleItemPosition();
					if (first >= 0 && first < recyclerView.getChildCount()) {
						recyclerView.smoothScrollBy(0, recyclerView.getChildAt(first).getTop());
					}
				}
			}
		});
	}

	/**
	 * Set only when the target was below the last visible item, and cleared once the scroll
	 * listener has run the alignment.
	 */
	private boolean mScrollPending;
	private int mTargetPosition;
	private RecyclerGridLayoutManager mLayoutManager;

	@Override
	public void onPositionChanged(int position) {
		mTargetPosition = position;
		int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
		int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();

		// At or above the first visible item, the scroll distance comes from row indexes (position
		// / 3) and a row height. For example, with a height of 300, a first completely visible
		// item of 9 (row 3) and a position of 2 (row 0), the distance is 3 × 300 − 0 = 900, so the
		// grid scrolls up 900 px.
		if (position <= firstVisibleItemPosition) {
			// Any attached row gives the row height; the target itself may be detached.
			View childAt = getRecyclerView().getChildAt(0);
			int height = childAt.getHeight();
			int firstCompletelyPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
			int moveDistance = firstCompletelyPosition / 3 * height - height * (position / 3);
			getRecyclerView().smoothScrollBy(0, -moveDistance);
		} else if (position <= lastVisibleItemPosition) {
			// The target is attached, so its top, measured from the top of the list, is the exact
			// distance to scroll. For example, a position of 7 with the first visible item at 3
			// uses child 4.
			View childAt = getRecyclerView().getChildAt(position - firstVisibleItemPosition);
			int top = childAt.getTop();
			getRecyclerView().smoothScrollBy(0, top);
		} else {
			getRecyclerView().smoothScrollToPosition(position);
			// Alignment happens on the first onScrolled after the smooth scroll stops, once the
			// target is attached.
			mScrollPending = true;
		}

	}

	@Override
	String getHeaderTitle() {
		return getResources().getString(R.string.new_guys);
	}

	@Override
	String getListType() {
		return "new_oversea";
	}

	@Override
	void bindUsers(List users, boolean reset) {
		// A later page is appended to the grid.
		if (reset) {
			mAdapter.setUsers(users);
		} else {
			mAdapter.addData(users);
		}
		// Marks the current load-more as complete, so reaching the end can request another page.
		mAdapter.loadMoreComplete();
	}

	@Override
	public void showLoading(boolean hasMore) {
		mAdapter.loadMoreEnd(hasMore);
	}

	@Override
	public void hideLoading() {
		super.hideLoading();
		// Runs the base behaviour first, then ends the adapter's load-more with its end footer
		// hidden.
		mAdapter.loadMoreEnd(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the layout manager's views after the base teardown has run.
		mLayoutManager.removeAllViews();
	}
}
