/*
 * Searches users page by page from a text field. The SearchEditText set up in initTitleBar reports
 * to onSearch, which stores keyword, sets page 1 and calls loadData. Refresh and load-more also
 * change page and call loadData. loadData sends keyword and page to CommonHttpUtils.searchUsers,
 * and searchResponse fills or extends SearchListAdapter, updates canLoadMore and stops the list
 * indicators. keyword, page and canLoadMore are fields shared by all of these paths.
 */
package com.bramevo.international.ui.find.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.SearchTaskTool;
import com.bramevo.android.similarity.view.SearchEditText;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.find.adapter.SearchListAdapter;
import com.bramevo.international.ui.find.model.DistanceNearbyUser;

/**
 * Searches users by the keyword that SearchEditText reports through onSearch, with paged
 * results.
 */
public class SearchUserFragment extends BaseFragment implements SearchTaskTool.TaskListener {

    private Context context;
    private View rootView;
    private View titleView;
    private TextView cancelText;
    private SearchEditText searchEditText;
    private ImageView clearButton;
    private RenrenPullToRefreshListView pullRefreshListView;
    private ListView listView;
    private LayoutInflater layoutInflater;
    private int page;
    private int pageSize = 10;
    private boolean canLoadMore = true;
    private SearchListAdapter searchAdapter;
    private String keyword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the soft keyboard shown and resizes the window around it, so the search field
        // stays visible above it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        context = getActivity();
        // The cached rootView is reused across view recreation; it is detached from any old parent
        // before being returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_list, container, false);
            initListView();
            initTitleBar();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initTitleBar() {
        titleView = rootView.findViewById(R.id.title);
        cancelText = (TextView) rootView.findViewById(R.id.right_title);
        searchEditText = (SearchEditText) rootView.findViewById(R.id.et_search);
        clearButton = (ImageView) rootView.findViewById(R.id.iv_clear_edit);
        searchEditText.setEditorActionListener(true);
        // Registers this fragment as the field's TaskListener, so the field's search results in a
        // call to onSearch.
        searchEditText.setTaskListener(this);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Empties the field, drops the shown results and hides the load-more footer.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                searchAdapter.clearResults();
                pullRefreshListView.hideAutoLoadMore();
            }
        });
    }

    private void initListView() {
        layoutInflater = LayoutInflater.from(context);
        pullRefreshListView = (RenrenPullToRefreshListView) rootView.findViewById(R.id.list_view);
        // The refresh gesture is off, and the footer stays hidden until a page reports more
        // results.
        pullRefreshListView.setRefreshEnabled(false);
        pullRefreshListView.hideAutoLoadMore();

        listView = pullRefreshListView.getRefreshableView();
        listView.setClipToPadding(false);
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setHeaderDividersEnabled(false);
        listView.setDividerHeight(0);

        searchAdapter = new SearchListAdapter(getActivity());
        listView.setAdapter(searchAdapter);

        pullRefreshListView.setOnPullDownListener(new RenrenPullToRefreshListView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData(false);
            }

            @Override
            public void onLoadMore() {
                page++;
                loadData(false);
            }
        });
    }

    /**
     * Page 1 resets canLoadMore. A later page after a last page is rolled back with a toast, and
     * both indicators are stopped because no request goes out to stop them.
     */
    private void loadData(boolean isShowDialog) {
        if (isShowDialog) {
            page = 1;
        }
        if (page == 1) {
            canLoadMore = true;
        }
        if (!canLoadMore && page != 1) {
            page--;
            AppMethods.showToast(context.getResources().getString(R.string.common_nomore_data));
            pullRefreshListView.onRefreshComplete();
            pullRefreshListView.onLoadMoreComplete();
        } else {
            // Only keyword and page are sent; pageSize is not part of this request.
            CommonHttpUtils.searchUsers(context, searchResponse, keyword, page + "", fragmentActive);
        }
    }

    /**
     * One handler is shared by every loadData request, so it reads page and keyword as they are
     * when the response arrives.
     */
    StringHttpResponseHandler searchResponse = new BluedUIHttpResponse<BluedEntityA<DistanceNearbyUser>>(fragmentActive) {
        @Override
        protected void onUIUpdate(BluedEntityA<DistanceNearbyUser> entity) {
            handleEntity(((BluedEntityA) entity));
        }

        @Override
        protected void onUIFinish() {
            super.onUIFinish();
            pullRefreshListView.onRefreshComplete();
            pullRefreshListView.onLoadMoreComplete();
        }

        // On an error a later page steps back so the next load-more requests it again, for example
        // 3 back to 2; page 1 stays. The base handler's result is returned unchanged.
        @Override
        public boolean onHandleError(int errCode, String errMsg, String rawResult) {
            if (page != 1) {
                page--;
            }
            return super.onHandleError(errCode, errMsg, rawResult);
        }

        // keyword is checked when the response arrives, not when the request was sent, so a field
        // emptied in the meantime clears the results instead of showing them. Empty data only
        // hides the footer and leaves the current results and page as they are.
        protected void handleEntity(BluedEntityA<DistanceNearbyUser> entity) {
            if (entity.hasData()) {
                if (entity.hasMore()) { // whether there is a next page
                    canLoadMore = true;
                    pullRefreshListView.showAutoLoadMore();
                } else {
                    canLoadMore = false;
                    pullRefreshListView.hideAutoLoadMore();
                }
                if (!TextUtils.isEmpty(keyword)) {
                    if (page == 1) {
                        searchAdapter.setResults(entity.data, keyword);
                    } else {
                        searchAdapter.appendResults(entity.data, keyword);
                    }
                } else {
                    searchAdapter.clearResults();
                    pullRefreshListView.hideAutoLoadMore();
                }
            } else {
                pullRefreshListView.hideAutoLoadMore();
            }
        }
    };

    @Override
    public void onSearch(String keyword) {
        this.keyword = keyword;
        if (!TextUtils.isEmpty(this.keyword)) {
            page = 1;
            loadData(false);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
            searchAdapter.clearResults();
            pullRefreshListView.hideAutoLoadMore();
        }
    }
}
