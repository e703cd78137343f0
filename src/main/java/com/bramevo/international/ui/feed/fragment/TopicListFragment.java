/*
 * Shows hot topics in a pull-to-refresh list loaded one page at a time, with a top bar whose left
 * button closes the activity and a read-only search field that opens TopicListSearchFragment. The
 * views are built once and reused. The pull listener's refresh and load-more callbacks set pageNo
 * before loadTopics requests that page. responseHandler then replaces or appends adapter rows and
 * updates hasMore. On errors or empty pages it moves pageNo back, so the next load-more asks for
 * the same page again.
 */
package com.bramevo.international.ui.feed.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.activity.BroadcastFragment;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.feed.adapter.TopicListAdapter;
import com.bramevo.international.ui.feed.model.BluedTopic;
import com.bramevo.international.ui.feed.model.BluedTopicExtra;
import com.bramevo.international.ui.user.BuriedPointTool;

public class TopicListFragment extends BroadcastFragment implements View.OnClickListener{

    private Context activityContext;

    private View rootView;

    private RenrenPullToRefreshListView pullRefreshListView;
    private ListView listView;
    private TopicListAdapter topicAdapter;

    private String tag = TopicListFragment.class.getSimpleName();
    /**
     * The page last requested, starting at 1. Callbacks raise it before a request and lower it
     * again when that request fails or comes back empty.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Follows the last response's hasMore flag and blocks load-more requests once it is false. Any
     * request for page 1 sets it back to true.
     */
    private boolean hasMore = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activityContext = getActivity();
        // The inflated view is kept when the view is recreated, so the init methods run once per
        // fragment instance. A reused view must first be detached from its old parent, because a
        // View can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hot_topic_list, container, false);
            initTopBar();
            initSearchBar();
            initListView();
        } else {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initTopBar() {
        ((TextView)rootView.findViewById(R.id.ctt_center)).setText(R.string.topic_more_topics_text);
        ((TextView)rootView.findViewById(R.id.ctt_left)).setOnClickListener(this);

        TextView right = ((TextView) rootView.findViewById(R.id.ctt_right));
        right.setVisibility(View.INVISIBLE);
    }

    private void initSearchBar() {
        View topView = rootView.findViewById(R.id.ac_search_top);
        EditText searchEdt = (EditText) topView.findViewById(R.id.search_edt);
        searchEdt.setHint(R.string.topic_search_hashtags_text);
        // The field is not focusable, so a tap reaches onClick and opens the search screen instead
        // of bringing up the keyboard here.
        searchEdt.setFocusable(false);
        searchEdt.setOnClickListener(this);
    }

    private void initListView() {
        pullRefreshListView = (RenrenPullToRefreshListView) rootView.findViewById(R.id.list_view);
        pullRefreshListView.setRefreshEnabled(true);

        listView = pullRefreshListView.getRefreshableView();
        listView.setClipToPadding(false);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setHeaderDividersEnabled(false);
        listView.setDividerHeight(0);
        // Starts the pull view's refresh state 100 ms after setup. Nothing else in this class
        // requests the first page at startup.
        pullRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefreshListView.setRefreshing();
            }
        }, 100);
        topicAdapter = new TopicListAdapter(activityContext, fragmentActive);
        listView.setAdapter(topicAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                BuriedPointTool.getInstance().sendBuriedPoint("topic_approach","topic<more<timeline[hot]");
                // The cast is guarded because the item at a clicked position may not be a
                // BluedTopic. A topic row opens its details with its name, avatar and color.
                if (parent.getAdapter().getItem(position) instanceof BluedTopic) {
                    BluedTopic model = (BluedTopic) parent.getAdapter().getItem(position);
                    TopicDetailsFragment.showByTopicNameWithAvatarAndColor(activityContext, model.name, model.avatar, model.color);
                }
            }
        });
        pullRefreshListView.setOnPullDownListener(new RenrenPullToRefreshListView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                // A pull-down restarts at page 1 and a load-more asks for the next page.
                // loadTopics gets false because pageNo is already set here.
                pageNo = 1;
                loadTopics(false);
            }

            @Override
            public void onLoadMore() {
                pageNo++;
                loadTopics(false);
            }
        });
    }

    /**
     * When hasMore is already false, a load-more is refused without a request. The increment made
     * by onLoadMore is undone, a toast is shown, and both indicators are stopped, since no
     * response will come to stop them. Example: page 3 reported no more, onLoadMore makes pageNo
     * 4, and this puts it back to 3.
     */
    private void loadTopics(final boolean refresh) {
        if (refresh) {
            pageNo = 1;
        }
        if (pageNo == 1) {
            hasMore = true;
        }
        if (!hasMore && pageNo != 1) {
            pageNo--;
            AppMethods.showToast(activityContext.getResources().getString(R.string.common_nomore_data));
            pullRefreshListView.onRefreshComplete();
            pullRefreshListView.onLoadMoreComplete();

            return;
        }

        CommonHttpUtils.getHotTopicsPage(
                activityContext,
                responseHandler,
                pageNo + "", pageSize + "", fragmentActive);
    }

    private BluedUIHttpResponse responseHandler  = new BluedUIHttpResponse<BluedEntity<BluedTopic, BluedTopicExtra>>(fragmentActive) {
        @Override
        public void onUIUpdate(BluedEntity<BluedTopic, BluedTopicExtra> topicBluedEntity) {
            if (topicBluedEntity.hasData()) {
                if (topicBluedEntity.hasMore()) {
                    hasMore = true;
                    pullRefreshListView.showAutoLoadMore();
                } else {
                    hasMore = false;
                    pullRefreshListView.hideAutoLoadMore();
                }

                if (pageNo == 1) {
                    topicAdapter.setData(topicBluedEntity.data);
                } else {
                    topicAdapter.addData(topicBluedEntity.data);
                }
            } else {
                // An empty page 1 still goes to setData so old rows are dropped. An empty later
                // page undoes the increment and ends paging. The toast depends on hasMore, so an
                // empty page 1 shows none (loadTopics had just set it true), while an empty page 2
                // shows it.
                if (pageNo == 1) {
                    topicAdapter.setData(topicBluedEntity.data); // just for refresh
                }
                if (pageNo != 1) {
                    pageNo--;
                    hasMore = false;
                    pullRefreshListView.hideAutoLoadMore();
                }
                if (!hasMore)
                    AppMethods.showToast(activityContext.getResources().getString(R.string.common_nomore_data));
            }
        }

        @Override
        public boolean onHandleError(int errorCode, String errorMessage, String content) {
            // A failed load-more is undone, so the next attempt retries the same page.
            if (pageNo != 1) {
                pageNo--;
            }
            return super.onHandleError(errorCode, errorMessage, content);
        }

        @Override
        public void onUIFinish() {
            super.onUIFinish();
            pullRefreshListView.onRefreshComplete();
            pullRefreshListView.onLoadMoreComplete();
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ctt_left:
                getActivity().finish();
                break;
            case R.id.search_edt:
                // This tag puts TopicListSearchFragment in fromType 0, where picking a result
                // opens topic details.
                Bundle bundle = new Bundle();
                bundle.putString("from_tag", "from_tag_hot_topic");
                TerminalActivity.showFragment(activityContext, TopicListSearchFragment.class, bundle);
                break;
        }
    }
}
