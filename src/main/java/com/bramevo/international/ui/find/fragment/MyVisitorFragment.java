/*
 * Shows a paged list of the users who visited an account, in a pull-to-refresh list backed by
 * VisitorListAdapter in visitors mode. The account is the uid from the fragment arguments, or the
 * signed-in user when none is given. A given uid also turns on a title bar whose left button
 * closes the activity. A refresh is started 100 ms after the list is first built, and the
 * pull-down listener then drives loadData. loadData requests pages of 20 from
 * CommonHttpUtils.getVisitors, or refuses a load-more once the server has reported no more, and
 * the response handler replaces or appends rows while keeping the page counter and hasMore in step
 * with what is shown.
 */
package com.bramevo.international.ui.find.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.find.adapter.VisitorListAdapter;
import com.bramevo.international.ui.find.model.BluedMyVisitorList;
import com.bramevo.international.ui.user.view.SlideResultListener;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.StringDealwith;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class MyVisitorFragment extends BaseFragment implements SlideResultListener{
    /**
     * Argument key for the account whose visitors are listed; when it is absent or empty, the
     * signed-in user's id is used.
     */
    public static String ARG_UID = "uid";
    private Context context;
    private RenrenPullToRefreshListView refreshListView;
    private ListView listView;
    private VisitorListAdapter adapter;
    /**
     * Last requested page, counted from 1; load-more advances it first, and later steps undo that
     * when the page yields nothing.
     */
    private int page;
    private boolean hasMore = true;  //首次默认有更多
    private View rootView;
    /**
     * Null or empty means the signed-in user; it is read from the arguments only when the view is
     * first inflated.
     */
    private String uid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Arguments, title bar and list are set up only on first inflation; a reused view is
        // detached from its previous parent first because a View may belong to only one ViewGroup.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_visit_list, container, false);
            if(getArguments() != null){
                uid = getArguments().getString(ARG_UID);
            }
            initTitleBar();
            initListView();
        } else {
            // 之前已创建过视图，判断是否已被添加到某容器中
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);  // 若有则移除
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSlideResult(int position) {
        if(listView != null) {
            // Scrolls to the slid row's position plus one, deferred through postIfActive, over 300
            // ms with no top offset.
            final int target = position + 1;
            postIfActive(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPositionFromTop(target, 0, 300);
                }
            });
        }
    }

    private void initTitleBar() {
        // Title bar is only shown when viewing another user's visitors
        if(StringDealwith.isNullOrEmpty(uid)){
            // Without a uid, the layout's own title bar is hidden.
            rootView.findViewById(R.id.visit_list_title).setVisibility(View.GONE);
        }else{
            ((TextView) rootView.findViewById(R.id.ctt_center)).setText(R.string.mine_views);
            ((TextView) rootView.findViewById(R.id.ctt_left)).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    // The click is handed to VdsAgent before the hosting activity is closed, so
                    // this back button ends the whole screen.
                    VdsAgent.onClick(this, view);
                    MyVisitorFragment.this.getActivity().finish();
                }
            });
            ((TextView)rootView.findViewById(R.id.ctt_right)).setVisibility(View.INVISIBLE);
        }

    }

    private void initListView() {
        refreshListView = (RenrenPullToRefreshListView) rootView.findViewById(R.id.list_view);
        refreshListView.setRefreshEnabled(true);
        listView = refreshListView.getRefreshableView();
        listView.setClipToPadding(false);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setHeaderDividersEnabled(false);
        listView.setDividerHeight(0);

        adapter = new VisitorListAdapter(getActivity());
        adapter.setSlideResultListener(this);
        listView.setAdapter(adapter);

        // Starts the first refresh automatically after 100 ms; initListView runs only on first
        // inflation, so a reused view does not start it again.
        refreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshListView.setRefreshing();
            }
        }, 100);

        refreshListView.setOnPullDownListener(new RenrenPullToRefreshListView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1.
                page = 1;
                loadData(false);
            }

            @Override
            public void onLoadMore() {
                // Example: pages 1 and 2 are shown and the server said no more; this makes page 3,
                // loadData finds hasMore false, puts the page back to 2 and shows the no-more
                // toast without a request.
                page ++;
                loadData(false);
            }
        });
    }

    private void loadData(boolean tag) {
        Log.v("ddrb","toLogic");
        if (tag) {
            page = 1;
        }
        if (page == 1) {
            // Reaching page 1 resets hasMore, so a refresh after the end of the list can page
            // onward again.
            hasMore = true;
        }
        if (hasMore == false && page != 1) {
            page--;
            AppMethods.showToast(context.getResources().getString(R.string.common_nomore_data));
            // No request is made here, so both indicators are ended directly instead of in
            // onUIFinish.
            refreshListView.onRefreshComplete();
            refreshListView.onLoadMoreComplete();
        } else {
            // An empty or null uid falls back to the signed-in user; the page number and page size
            // 20 are sent as strings.
            CommonHttpUtils.getVisitors(context, responseHandler,
                    StringDealwith.isNullOrEmpty(uid) ? UserInfo.getInstance().getLoginResult().getUid() : uid,
                    page + "", "20", fragmentActive);
        }
    }

    /**
     * Parses the response as a visitor list; updates go through handleVisitorData, while the
     * failure and finish callbacks keep the page counter and indicators in step.
     */
    StringHttpResponseHandler responseHandler = new BluedUIHttpResponse<BluedEntityA<BluedMyVisitorList>>() {

        @Override
        public void onUIUpdate(BluedEntityA<BluedMyVisitorList> entity) {
            handleVisitorData(entity);
        }

        public void handleVisitorData(BluedEntityA<BluedMyVisitorList> result) {
            if (result.hasData()) {
                if (page == 1) {
                    adapter.setData(result.data, VisitorListAdapter.MODE_VISITORS);
                } else {
                    adapter.appendData(result.data, VisitorListAdapter.MODE_VISITORS);
                }

            } else {
                if (page == 1) {
                    // An empty first page still calls setData, so an older list is replaced.
                    adapter.setData(result.data, VisitorListAdapter.MODE_VISITORS);
                }
                if (page != 1) {
                    // An empty later page is undone so that page names the last page with rows;
                    // for example, an empty page 3 returns it to 2.
                    page--;
                }
            }
            // The server's more flag decides both the auto load-more footer and whether the next
            // load-more sends a request.
            if (result.hasMore()) {
                hasMore = true;
                refreshListView.showAutoLoadMore();
            } else {
                hasMore = false;
                refreshListView.hideAutoLoadMore();
            }
        }

        @Override
        public void onFailure(Throwable error, int statusCode, String content) {
            super.onFailure(error, statusCode, content);
            // A failed load-more steps back so the same page is requested again next time; page 1
            // is left as is.
            if (page != 1) {
                page--;
            }
        }

        @Override
        public void onUIFinish() {
            super.onUIFinish();
            // Both indicators are ended after every finished request, whether a refresh or a
            // load-more started it.
            refreshListView.onRefreshComplete();
            refreshListView.onLoadMoreComplete();
        }

    };
}
