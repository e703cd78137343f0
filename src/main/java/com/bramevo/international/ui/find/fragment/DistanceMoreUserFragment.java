/*
 * Shows a full-screen list of users of a single type, opened through start with a "type" argument.
 * Type 1 and type 2 each set the title and the request type that every load sends to the
 * presenter; pull-to-refresh asks for a reset and load-more asks for the next page. The presenter
 * reports back through showMoreUsers, showLoading and hideLoading.
 */
package com.bramevo.international.ui.find.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.ui.find.adapter.DistanceMoreUserAdapter;
import com.bramevo.international.ui.find.contact.DistanceMoreUserContact;
import com.bramevo.international.ui.find.model.DistanceMoreUser;
import com.bramevo.international.ui.find.presenter.DistanceMoreUserPresenter;
import com.bramevo.international.ui.user.view.SlideResultListener;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

/**
 * Desc 别人的更多
 */
public class DistanceMoreUserFragment extends BaseFragment implements View.OnClickListener, DistanceMoreUserContact.View, SlideResultListener {

    /**
     * The root view is built once and reused; on re-entry it is detached from its old parent
     * before it is returned.
     */
    private View mRootView;
    private RenrenPullToRefreshListView mRefreshView;
    private ListView mListView;
    private DistanceMoreUserAdapter mAdapter;
    private int mType;
    private DistanceMoreUserContact.Presenter mPresenter;

    /**
     * Stays null for any type other than 1 or 2, because the switch in initTitleBar sets nothing
     * in its default case; that null is then what every load request passes.
     */
    private String mRequestType;

    /**
     * The fragment is hosted in a TerminalActivity, with the type passed in the arguments bundle.
     */
    public static void start(Context context, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type); // 1.新人 2. 热门
        TerminalActivity.showFragment(context, DistanceMoreUserFragment.class, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mPresenter = new DistanceMoreUserPresenter(getContext(), this);
            mRootView = inflater.inflate(R.layout.fragment_live_anchor_list, container, false);
            // The arguments must be read first, because initTitleBar and the adapter both depend
            // on mType.
            readArguments();
            initTitleBar();
            initListView();
            // The presenter starts last, once the adapter and refresh view it reports to exist.
            mPresenter.start();
        } else {
            if (mRootView.getParent() != null) {
                ((ViewGroup) mRootView.getParent()).removeView(mRootView);
            }
        }
        return mRootView;
    }

    private void initTitleBar() {
        TextView tvTitle = (TextView) mRootView.findViewById(R.id.ctt_center);
        switch (mType) {
        case 1:
            tvTitle.setText(R.string.new_guys);
            mRequestType = "new_oversea";
            break;
        case 2:
            tvTitle.setText(com.bramevo.international.R.string.find_popular);
            mRequestType = "popular_oversea";
            break;
        default:
            break;
        }
        // The back arrow is hidden and a text back button is shown in its place; both the back
        // button and the search button use this fragment as their click listener.
        ImageView ivBack = (ImageView) mRootView.findViewById(R.id.ctt_left);
        ivBack.setVisibility(View.GONE);
        TextView ivBackTxt = (TextView) mRootView.findViewById(R.id.ctt_left_1);
        ivBackTxt.setVisibility(View.VISIBLE);
        ivBackTxt.setOnClickListener(this);

        ImageView ivSearch = (ImageView) mRootView.findViewById(R.id.ctt_right);
        // Type 1 has no search button; every other type shows a search icon that opens
        // RecommendUsersFragment.
        if (1 == mType) {
            ivSearch.setVisibility(View.GONE);
        }  else {
            ivSearch.setImageResource(R.drawable.white_edit_search_icon);
            ivSearch.setOnClickListener(this);
        }

    }

    private void readArguments() {
        Bundle bundle = getArguments();
        // This assumes the arguments exist, as start provides them. A bundle without "type" gives
        // 0, which matches neither case in initTitleBar.
        mType = bundle.getInt("type");
    }

    private void initListView() {
        mRefreshView = (RenrenPullToRefreshListView) mRootView.findViewById(R.id.fragment_live_anchor_list);
        mRefreshView.setRefreshEnabled(true);
        mListView = mRefreshView.getRefreshableView();
        mListView.setClipToPadding(false);
        mListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mListView.setHeaderDividersEnabled(false);
        // A divider height of 0 lets the rows sit edge to edge.
        mListView.setDividerHeight(0);
        mAdapter = new DistanceMoreUserAdapter(getActivity(), mType, fragmentActive);
        mAdapter.setSlideResultListener(this);
        mListView.setAdapter(mAdapter);
        // After 500 ms the list enters the refreshing state.
        mRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshView.setRefreshing();
            }
        }, 500);

        // onRefresh requests with true and onLoadMore with false, both using the request type chosen in
        // initTitleBar.
        mRefreshView.setOnPullDownListener(new RenrenPullToRefreshListView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                mPresenter.loadMoreUsers(mRequestType, true);
            }

            @Override
            public void onLoadMore() {
                mPresenter.loadMoreUsers(mRequestType, false);
            }
        });
    }

    @Override
    public IRequestHost getRequestHost() {
        return fragmentActive;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
        case R.id.ctt_left_1:
            // The text back button closes the hosting activity.
            getActivity().finish();
            break;
        case R.id.ctt_right:
            RecommendUsersFragment.startFromWhere(getContext(), 1);
            break;
        default:
            break;
        }
    }

    @Override
    public void showLoading(boolean init) {
        // A true value shows the auto-load-more footer, and a false value hides it.
        if (init) {
            mRefreshView.showAutoLoadMore();
        } else {
            mRefreshView.hideAutoLoadMore();
        }
    }

    @Override
    public void showMoreUsers(List<DistanceMoreUser> users, boolean reset) {
        // The reset flag is passed on, so the adapter decides whether to replace its rows or add
        // to them.
        mAdapter.setData(users, reset);
    }

    @Override
    public void hideLoading() {
        // Both indicators are closed, because either a pull-to-refresh or a load-more may have
        // started the request.
        mRefreshView.onRefreshComplete();
        mRefreshView.onLoadMoreComplete();
    }

    @Override
    public void onSlideResult(int position) {
        if (mListView != null) {
            // The list row is one past the slide position; for example, a position of 4 scrolls
            // row 5 to the top over 300 ms, in a runnable posted through postIfActive.
            final int target = position + 1;
            postIfActive(new Runnable() {
                @Override
                public void run() {
                    mListView.smoothScrollToPositionFromTop(target, 0, 300);
                }
            });
        }
    }
}
