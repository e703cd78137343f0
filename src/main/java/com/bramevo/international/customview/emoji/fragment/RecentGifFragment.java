/*
 * Displays the locally stored recent GIFs in a two-column grid built on GifItemAdapter, with
 * pull-to-refresh and paging switched off. The root view is inflated once and reattached on later
 * creations. onActivityCreated rebuilds the layout manager and adapter, and each onResume reloads
 * the list from the RecentGifManager. The manager must therefore be set through
 * setRecentGifManager before the fragment is created and resumed. Changes in scroll direction are
 * reported on the event bus as hideAction.
 */
package com.bramevo.international.customview.emoji.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.pulltorefresh.RecyclerViewSpacing;
import com.bramevo.android.pulltorefresh.RecyclerviewLoadMoreView;
import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.android.similarity.view.pulltorefresh.PullToRefreshRecyclerView;
import com.bramevo.international.R;
import com.bramevo.international.customview.emoji.manager.RecentGifManager;
import com.bramevo.international.ui.msg.model.Gif;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.ReceiverAction;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.List;

public class RecentGifFragment extends BaseFragment {

    private View rootView;
    private PullToRefreshRecyclerView refreshView;
    private RecyclerView recyclerView;
    private GifItemAdapter gifAdapter;
    private GridLayoutManager layoutManager;
    private ProgressBar progressBar;

    private RecentGifManager recentGifManager;
    private List<Gif> gifs;
    private boolean atTop = true;
    /**
     * Sized like GifItemAdapter's cells: half the screen width minus 13dp, with height at 80% of
     * the width.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated only once; later calls just detach the kept view from its old parent so it
            // can be returned again.
            rootView = inflater.inflate(R.layout.fragment_recyclerview_layout, null);
            refreshView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.pull_to_refresh_view);
            progressBar = (ProgressBar) rootView.findViewById(R.id.loading_progress_view);
        } else {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        itemWidth = AppInfo.screenWidth / 2 - DensityUtils.dip2px(getActivity(), 13.0f);
        itemHeight = (int) (itemWidth * 0.8);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRecyclerView();
    }

    public void setRecentGifManager(RecentGifManager recentGifManager) {
        this.recentGifManager = recentGifManager;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.infoTagged("RecyclerFragment", "----------   onResume   -------------");
        // Read again on every resume, so GIFs sent since the last visit appear.
        gifs = recentGifManager.getRecentGifs();
        loadGifs();
    }

    private void initRecyclerView() {
        progressBar.setVisibility(View.GONE);
        // The refreshable view is reused when the fragment is recreated. This flag keeps the
        // spacing decoration and scroll listener from being added twice, while the adapter and
        // layout manager are replaced every time.
        boolean firstInit = recyclerView == null;
        recyclerView = refreshView.getRefreshableView();
        RecyclerViewSpacing dividerItemDecoration = new RecyclerViewSpacing(getActivity(), 6, 6, 4);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        if (firstInit) recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        gifAdapter = new GifItemAdapter(getActivity(), recentGifManager);
        recyclerView.setAdapter(gifAdapter);
        refreshView.setRefreshEnabled(false);
        // Load-more is ended at once, so no further page is ever requested for this list.
        gifAdapter.loadMoreEnd(false);
        gifAdapter.setLoadMoreView(new RecyclerviewLoadMoreView());
        if (firstInit) recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positive dy counts as leaving the top, and zero or negative as heading back.
                // Only a change is posted: dy 12 then 5 posts false once, and a later -3 posts
                // true.
                boolean top = dy > 0 ? false : true;
                if (top != atTop) {
                    atTop = top;
                    LiveEventBus.get().with(ReceiverAction.hideAction).setValue(atTop);
                }
            }
        });
    }

    private void loadGifs() {
        // A null or empty result becomes a new empty list, so setNewData always receives a
        // non-null list.
        if (gifs == null || gifs.size() <= 0) {
            gifs = new ArrayList<>();
        }
        gifAdapter.setNewData(gifs);
    }
}
