/*
 * Lets the user search topics by keyword and pick one, in one of two modes chosen by the from_tag
 * argument. In mode 0 only the search results list is shown, and picking a result opens its topic
 * details. In mode 1 a paged list of popular topics is shown until a search returns results.
 * There, picking a topic, or the typed query when no topic matches it, ends the activity with that
 * name as its result. Searches arrive from SearchEditText through onSearch, and each list keeps
 * its own page number and has-more flag, which its response handler updates and rolls back.
 */
package com.bramevo.international.ui.feed.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.utils.KeyboardTool;
import com.bramevo.android.similarity.utils.SearchTaskTool;
import com.bramevo.android.similarity.view.SearchEditText;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.customview.IconfontTextView;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.feed.adapter.TopicListAdapter;
import com.bramevo.international.ui.feed.adapter.TopicSearchListAdapter;
import com.bramevo.international.ui.feed.model.BluedTopic;
import com.bramevo.international.ui.feed.model.BluedTopicExtra;
import com.bramevo.international.ui.user.BuriedPointTool;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.StringDealwith;

public class TopicListSearchFragment extends BaseFragment implements SearchTaskTool.TaskListener {
    private Context context;
    private View rootView;

    private RenrenPullToRefreshListView topicPullListView;
    private ListView topicListView;
    private TopicListAdapter topicListAdapter;

    private RenrenPullToRefreshListView searchPullListView;
    private ListView searchListView;
    private TopicSearchListAdapter searchListAdapter;

    private LayoutInflater inflater;
    private View headerView;
    private String tag = TopicListSearchFragment.class.getSimpleName();

    // 0: opened from the hot topic list, 1: opened to pick a topic
    public int fromType = 0;

    /**
     * The two lists page separately: the topic fields track the popular list and the search fields
     * track the results. Both start at page 1 with 20 rows per page.
     */
    private int topicPageNo = 1;
    private int topicPageSize = 20;
    private boolean topicHasMore = true;
    private int searchPageNo = 1;
    private int searchPageSize = 20;
    private boolean searchHasMore = true;

    private View searchBarView;
    public SearchEditText searchEditText;
    private TextView clearButton;
    private TextView cancelButton;
    private TextView headerTopicName;
    TextView popularTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hot_topic_search_list, container, false);
            this.inflater = LayoutInflater.from(getActivity());

            // readArguments must run before the list setup, because initTopicList and
            // initSearchList read fromType to choose what is visible and whether the popular list
            // is loaded. initHeaderView must run before any search response, since that handler
            // uses headerView and headerTopicName.
            readArguments();
            initSearchBar();
            initTopicList();
            initHeaderView();
            initSearchList();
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

    /**
     * If there are no arguments or the tag is not recognized, fromType keeps its default of 0.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String fromTag = bundle.getString("from_tag");
            if ("from_tag_hot_topic".equals(fromTag)) {
                fromType = 0;
            } else if ("from_tag_create".equals(fromTag)) {
                fromType = 1;
            }
        }
    }


    private void initSearchBar() {
        searchBarView = rootView.findViewById(R.id.ac_search_top);
        searchEditText = (SearchEditText) searchBarView.findViewById(R.id.search_edt);
        searchEditText.setHint(R.string.topic_topics_text);

        ((IconfontTextView) searchBarView.findViewById(R.id.search_left_tv)).setText(R.string.icon_topic_jinghao);
        clearButton = (IconfontTextView) searchBarView.findViewById(R.id.search_del);
        cancelButton = (TextView) searchBarView.findViewById(R.id.search_cancel);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The soft keyboard is hidden before the activity is finished, so it closes
                // together with the screen.
                KeyboardTool.hideKeyboard(getActivity());
                getActivity().finish();
            }
        });

        searchEditText.setEditorActionListener(true);
        // Searches reach this fragment through onSearch at the end of the class, not through the
        // text watcher below.
        searchEditText.setTaskListener(this);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the field has text. Clearing sets an
                // empty text, which runs this watcher again and hides the button.
                if (!StringDealwith.isNullOrEmpty(searchEditText.getText().toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setText("");
            }
        });
    }


    private void initTopicList() {
        popularTextView= (TextView) rootView.findViewById(R.id.topic_top_popular);
        topicPullListView = (RenrenPullToRefreshListView) rootView.findViewById(R.id.list_view);
        topicPullListView.setRefreshEnabled(true);

        topicListView = topicPullListView.getRefreshableView();
        // In mode 0 the popular list and its label are hidden. In mode 1 they are what the user
        // sees first.
        if(fromType == 0){
            topicPullListView.setVisibility(View.GONE);
            popularTextView.setVisibility(View.GONE);
        }else if(fromType == 1){
            topicPullListView.setVisibility(View.VISIBLE);
            popularTextView.setVisibility(View.VISIBLE);
        }


        topicListView.setClipToPadding(false);
        topicListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        topicListView.setHeaderDividersEnabled(false);
        topicListView.setDividerHeight(0);
        // The adapter, listeners and first refresh are set up only in mode 1. In mode 0,
        // topicListAdapter stays null and nothing calls loadTopics.
        if(fromType == 1){
            topicPullListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    topicPullListView.setRefreshing();
                }
            }, 100);
            topicListAdapter = new TopicListAdapter(context, fragmentActive);
            topicListView.setAdapter(topicListAdapter);
            topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onTopicSelected(parent, position);
                }
            });

            topicPullListView.setOnPullDownListener(new RenrenPullToRefreshListView.OnPullDownListener() {
                @Override
                public void onRefresh() {
                    topicPageNo = 1;
                    loadTopics(false);
                }

                @Override
                public void onLoadMore() {
                    topicPageNo++;
                    loadTopics(false);
                }
            });
        }

    }

    /**
     * Uses the same paging rule as the search list. A load-more after the last page reported no
     * more is undone without a request, with a toast, and the indicators are stopped directly.
     */
    private void loadTopics(final boolean refresh) {
        if (refresh) {
            topicPageNo = 1;
        }
        if (topicPageNo == 1) {
            topicHasMore = true;
        }
        if (!topicHasMore && topicPageNo != 1) {
            topicPageNo--;
            AppMethods.showToast(context.getResources().getString(R.string.common_nomore_data));
            topicPullListView.onRefreshComplete();
            topicPullListView.onLoadMoreComplete();

            return;
        }

        CommonHttpUtils.getHotTopicsPage(
                context,
                topicResponseHandler,
                topicPageNo + "", topicPageSize + "", fragmentActive);
    }

    /**
     * Both lists route clicks here. Rows whose adapter item is not a BluedTopic are ignored. Mode
     * 0 opens the topic's details, and mode 1 hands the topic name back to the calling activity.
     */
    private void onTopicSelected(AdapterView<?> parent, int position) {
        if (parent.getAdapter().getItem(position) instanceof BluedTopic) {
            BluedTopic model = (BluedTopic) parent.getAdapter().getItem(position);
            if (fromType == 0) {
                TopicDetailsFragment.showByTopicNameWithAvatarAndColor(context, model.name,model.avatar,model.color);
            } else if (fromType == 1) {
                returnTopicResult(model.name);
            }
        }
    }

    /**
     * Returns the chosen name under result_topic_name with RESULT_OK, then finishes the activity,
     * so the activity that started this screen receives it in its activity result.
     */
    private void returnTopicResult(String topic) {
        Intent intent = new Intent();
        intent.putExtra("result_topic_name", topic);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void initHeaderView() {
        // Inflated once with no parent and kept for the fragment's life. The search handler adds
        // it to the results list or removes it as queries change. Tapping it returns its text,
        // which is a query that matched no topic, as the chosen name.
        headerView = inflater.inflate(R.layout.item_topic_search_head, null);
        headerTopicName = (TextView) headerView.findViewById(R.id.tv_topic_name);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnTopicResult(headerTopicName.getText().toString());
            }
        });
    }

    private void initSearchList() {
        searchPullListView = (RenrenPullToRefreshListView) rootView.findViewById(R.id.list_view_search);

        // Mode 0 shows the results list from the start. Mode 1 shows it only after a search brings
        // results.
        if(fromType == 0){
            searchPullListView.setVisibility(View.VISIBLE);
        }else if(fromType == 1){
            searchPullListView.setVisibility(View.GONE);
        }
        searchPullListView.setRefreshEnabled(true);

        searchListView = searchPullListView.getRefreshableView();
        searchListView.setClipToPadding(false);
        searchListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        searchListView.setHeaderDividersEnabled(false);
        searchListView.setDividerHeight(0);
        searchListAdapter = new TopicSearchListAdapter(context, fragmentActive);
        searchListView.setAdapter(searchListAdapter);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BuriedPointTool.getInstance().sendBuriedPoint("topic_approach","topic<search");
                onTopicSelected(parent, position);
            }
        });

        // Pulls reuse the field's current text as the keyword. A refresh reloads page 1 of that
        // search, and a load-more asks for its next page.
        searchPullListView.setOnPullDownListener(new RenrenPullToRefreshListView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                searchPageNo = 1;
                loadSearchResults(false,searchEditText.getText().toString());
            }

            @Override
            public void onLoadMore() {
                searchPageNo++;
                loadSearchResults(false, searchEditText.getText().toString());
            }
        });
    }

    /**
     * An empty keyword sends no request. The indicators are stopped and, in mode 1, the popular
     * list takes the results list's place again. For any other keyword, the paging rule of
     * loadTopics applies to searchPageNo and searchHasMore.
     */
    private void loadSearchResults(boolean forceRefresh,String keyWord) {
        if (TextUtils.isEmpty(keyWord)) {
            searchPullListView.onRefreshComplete();
            searchPullListView.onLoadMoreComplete();
            if(fromType == 1){
                topicPullListView.setVisibility(View.VISIBLE);
                popularTextView.setVisibility(View.VISIBLE);
                searchPullListView.setVisibility(View.GONE);
            }
            return;
        }

        if (forceRefresh) {
            searchPageNo = 1;
        }
        if (searchPageNo == 1) {
            searchHasMore = true;
        }
        if (!searchHasMore && searchPageNo != 1) {
            searchPageNo--;
            AppMethods.showToast(R.string.common_nomore_data);
            searchPullListView.onRefreshComplete();
            searchPullListView.onLoadMoreComplete();
            return;
        }
        CommonHttpUtils.searchTopics(searchResponseHandler,searchPageNo,searchPageSize,keyWord,fragmentActive);
    }

    private BluedUIHttpResponse topicResponseHandler = new BluedUIHttpResponse<BluedEntity<BluedTopic, BluedTopicExtra>>(fragmentActive) {

        @Override
        public void onUIStart() {

        }

        @Override
        public void onUIUpdate(BluedEntity<BluedTopic, BluedTopicExtra> topicBluedEntity) {
            // Follows TopicListFragment's handler, using the topic fields. Page 1 replaces rows
            // and later pages append. An empty later page undoes the increment and ends paging
            // with a toast.
            if (topicBluedEntity.hasData()) {
                if (topicBluedEntity.hasMore()) {
                    topicHasMore = true;
                    topicPullListView.showAutoLoadMore();
                } else {
                    topicHasMore = false;
                    topicPullListView.hideAutoLoadMore();
                }
                if (topicPageNo == 1) {
                    topicListAdapter.setData(topicBluedEntity.data);
                } else {
                    topicListAdapter.addData(topicBluedEntity.data);
                }
            } else {
                if (topicPageNo == 1) {
                    topicListAdapter.setData(topicBluedEntity.data); // just for refresh
                }
                if (topicPageNo != 1) {
                    topicPageNo--;
                    topicHasMore = false;
                    topicPullListView.hideAutoLoadMore();
                }
                if (!topicHasMore)
                    AppMethods.showToast(context.getResources().getString(R.string.common_nomore_data));
            }
        }

        @Override
        public boolean onHandleError(int errorCode, String errorMessage, String content) {
            // A failed load-more is undone, so the same page is fetched on the next try.
            if (topicPageNo != 1) {
                topicPageNo--;
            }
            return super.onHandleError(errorCode, errorMessage, content);
        }

        @Override
        public void onUIFinish() {
            topicPullListView.onRefreshComplete();
            topicPullListView.onLoadMoreComplete();
        }
    };

    private BluedUIHttpResponse searchResponseHandler  = new BluedUIHttpResponse<BluedEntity<BluedTopic, BluedTopicExtra>>(fragmentActive) {
        @Override
        public void onUIUpdate(BluedEntity<BluedTopic, BluedTopicExtra> topicBluedEntity) {
            // extra carries q and topics_exist. In mode 1, when no topic exists for a non-empty q,
            // the header shows that q above the results and the results list replaces the popular
            // list. When topics exist, the header is taken off again.
            BluedTopicExtra exs = topicBluedEntity.extra;
            if (exs != null) {
                if(exs.topics_exist==0&&!TextUtils.isEmpty(exs.q)){ //搜索结果为0

                    if(fromType == 1){
                        LogUtils.info("mListViewSearch.getHeaderViewsCount()1=="+searchListView.getHeaderViewsCount());
                        headerTopicName.setText(exs.q);
                        // A header count of 1 is taken as the list without headerView, so the
                        // header is added only once however many searches find nothing. A count
                        // above 1 means it is attached, and it is removed once topics exist.
                        if(searchListView.getHeaderViewsCount() == 1){
                            searchListView.addHeaderView(headerView);
                        }
                        topicPullListView.setVisibility(View.GONE);
                        popularTextView.setVisibility(View.GONE);
                        searchPullListView.setVisibility(View.VISIBLE);
                    }

                }else if(exs.topics_exist == 1&&fromType == 1){
                    LogUtils.info("mListViewSearch.getHeaderViewsCount()2=="+searchListView.getHeaderViewsCount());
                    if(searchListView.getHeaderViewsCount() > 1){
                        searchListView.removeHeaderView(headerView);
                    }
                }
            }
            // hasMore sets searchHasMore and shows or hides the auto-load-more footer before the
            // rows are placed.
            if (topicBluedEntity.hasData()) {
                if (topicBluedEntity.hasMore()) {
                    searchHasMore = true;
                    searchPullListView.showAutoLoadMore();
                } else {
                    searchHasMore = false;
                    searchPullListView.hideAutoLoadMore();
                }

                // Rows are replaced, and the adapter is given q as its keyword, only for page 1
                // with a non-empty q. Any other page that has data is appended. In mode 1 the
                // results also take the popular list's place here.
                if (searchPageNo == 1 && exs != null && !TextUtils.isEmpty(exs.q) ){
                    if(fromType == 1){
                        topicPullListView.setVisibility(View.GONE);
                        popularTextView.setVisibility(View.GONE);
                        searchPullListView.setVisibility(View.VISIBLE);
                    }
                    searchListAdapter.setKeyword(exs.q);
                    searchListAdapter.setData(topicBluedEntity.data);
                } else {
                    searchListAdapter.addData(topicBluedEntity.data);
                }
            } else {
                // On an empty result the footer is hidden and page 1 is cleared, while a later
                // page is undone and ends paging. Example: page 3 comes back empty, searchPageNo
                // returns to 2, searchHasMore becomes false and the toast shows. An empty page 1
                // shows no toast, because loadSearchResults had just set searchHasMore to true.
                searchPullListView.hideAutoLoadMore();
                if (searchPageNo == 1) {
                    searchListAdapter.setData(topicBluedEntity.data); // just for refresh
                }
                if (searchPageNo != 1) {
                    searchPageNo--;
                    searchHasMore = false;
                }
                if (!searchHasMore)
                    AppMethods.showToast(context.getResources().getString(R.string.common_nomore_data));
            }
        }

        @Override
        public boolean onHandleError(int errorCode, String errorMessage, String content) {
            // A failed load-more of search results moves back one page, so the same page is
            // retried.
            if (searchPageNo != 1) {
                searchPageNo--;
            }
            return super.onHandleError(errorCode, errorMessage, content);
        }

        @Override
        public void onUIFinish() {
            super.onUIFinish();
            // Runs after success or error, so both indicators stop whichever kind of load was
            // running.
            searchPullListView.onRefreshComplete();
            searchPullListView.onLoadMoreComplete();
        }

    };

    @Override
    public void onSearch(String keyWord) {
        searchPageNo = 1;
        loadSearchResults(false,keyWord);
    }
}
