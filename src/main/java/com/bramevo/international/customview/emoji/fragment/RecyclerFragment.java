/*
 * Pages GIFs of one category, named by the gif_type argument, from the server into a two-column
 * grid built on GifItemAdapter. onActivityCreated sets up the list and requests the first page
 * once per fragment instance. Each response appends its items and advances pageIndex while the
 * server reports more pages; otherwise it ends load-more. Scrolling to the end asks for the next
 * page, and a failed request leaves pageIndex unchanged so the same page is asked for again. A
 * retry icon replaces the list whenever nothing has loaded.
 */
package com.bramevo.international.customview.emoji.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.pulltorefresh.RecyclerViewSpacing;
import com.bramevo.android.pulltorefresh.RecyclerviewLoadEndView;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.view.pulltorefresh.PullToRefreshBase;
import com.bramevo.android.similarity.view.pulltorefresh.PullToRefreshRecyclerView;
import com.bramevo.international.R;
import com.bramevo.international.customview.emoji.manager.RecentGifManager;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.msg.model.Gif;
import com.bramevo.international.utils.ReceiverAction;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jeremyliao.liveeventbus.LiveEventBus;

public class RecyclerFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private PullToRefreshRecyclerView refreshView;
    private RecyclerView recyclerView;
    private GifItemAdapter gifAdapter;
    private GridLayoutManager layoutManager;
    private ImageView retryView;
    private ProgressBar progressBar;

    private RecentGifManager recentGifManager;
    private String gifType;
    /**
     * Next page to request, starting at 1; it is sent as a string and advanced only after a page
     * that reports more.
     */
    private int pageIndex = 1;
    /**
     * Last direction posted on hideAction; because it starts as true, the first value posted is
     * false.
     */
    private boolean atTop = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated only once; later calls just detach the kept view from its old parent.
            rootView = inflater.inflate(R.layout.fragment_recyclerview_layout, null);
            refreshView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.pull_to_refresh_view);
            retryView = (ImageView) rootView.findViewById(R.id.refresh_view);
            progressBar = (ProgressBar) rootView.findViewById(R.id.loading_progress_view);
            retryView.setOnClickListener(this);
        } else {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // The fragment needs arguments that carry gif_type, which names the category sent with
        // every request.
        gifType = bundle.getString("gif_type");
        // The adapter outlives view recreation, so setup and the first request run only once per
        // fragment instance.
        if (gifAdapter == null) {
            initRecyclerView();
            loadGifs();
        }
    }

    private void initRecyclerView() {
        recyclerView = refreshView.getRefreshableView();
        RecyclerViewSpacing dividerItemDecoration = new RecyclerViewSpacing(getActivity(), 6, 6, 4);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter captures recentGifManager here, so the manager must already be set.
        gifAdapter = new GifItemAdapter(getActivity(), recentGifManager);
        recyclerView.setAdapter(gifAdapter);
        // A refresh restarts paging at page 1 before loading.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                pageIndex = 1;
                loadGifs();
            }
        });
        refreshView.setRefreshEnabled(false);
        // The adapter calls this when the list reaches its end while load-more is still active.
        gifAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadGifs();
            }
        }, recyclerView);
        gifAdapter.setLoadMoreView(new RecyclerviewLoadEndView());
        // Posts hideAction only when the inferred direction flips: dy 8 then 4 posts false once,
        // and a later -2 posts true.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                boolean top = dy > 0 ? false : true;
                if (top != atTop) {
                    atTop = top;
                    LiveEventBus.get().with(ReceiverAction.hideAction).setValue(atTop);
                }
            }
        });
    }

    private void loadGifs() {
        // Each request sends the category and the current page; the response tag joins the class
        // name with gif_type.
        CommonHttpUtils.getGifIndex(gifType, "" + pageIndex, new BluedUIHttpResponse<BluedEntityA<Gif>>("RecyclerFragment_" + gifType, fragmentActive) {
            @Override
            protected void onUIUpdate(BluedEntityA<Gif> entity) {
                updateGifs((BluedEntityA) entity);
            }

            protected void updateGifs(BluedEntityA<Gif> result) {
                // Data is appended before the empty check, so the retry icon shows only when this
                // page and all earlier pages are empty.
                gifAdapter.addData(result.data);
                boolean hasMore = result.hasMore();

                if (result.data.isEmpty() && gifAdapter.getData().size() <= 0) {
                    retryView.setVisibility(View.VISIBLE);
                    refreshView.setVisibility(View.GONE);
                } else {
                    retryView.setVisibility(View.GONE);
                    refreshView.setVisibility(View.VISIBLE);
                }

                // Both the pull-to-refresh indicator and the load-more footer are stopped,
                // whichever one started the request.
                refreshView.onRefreshComplete();
                gifAdapter.loadMoreComplete();
                progressBar.setVisibility(View.GONE);
                // E.g. page 1 with more pages after it moves pageIndex to 2, so the next load-more
                // asks for "2"; a last page keeps pageIndex and ends load-more.
                if (hasMore)
                    pageIndex += 1;
                else
                    gifAdapter.loadMoreEnd(false);
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String message) {
                super.onFailure(error, statusCode, message);
                // pageIndex is left unchanged here, so the next load-more or retry asks for the
                // same page. The retry icon replaces the list only if nothing has loaded yet.
                postIfActive(new Runnable() {
                    @Override
                    public void run() {
                        if (gifAdapter.getData().size() <= 0) {
                            retryView.setVisibility(View.VISIBLE);
                            refreshView.setVisibility(View.GONE);
                        }
                        refreshView.onRefreshComplete();
                        // Marks the load-more footer as failed rather than ended, so the page can
                        // be requested again.
                        gifAdapter.loadMoreFail();
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }, fragmentActive);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.refresh_view:
                // Retry swaps the icon back for the list, shows the spinner and asks for the
                // current pageIndex again.
                retryView.setVisibility(View.GONE);
                refreshView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                loadGifs();
                break;
            default:
                break;
        }
    }


    /**
     * Must be called before onActivityCreated, because the adapter built there keeps this manager
     * for recording sent GIFs.
     */
    public void setRecentGifManager(RecentGifManager recentGifManager) {
        this.recentGifManager = recentGifManager;
    }
}
