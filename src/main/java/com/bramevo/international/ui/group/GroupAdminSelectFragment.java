/*
 * Shows a group's members so the user can pick one, and returns the picked member's uid to the
 * calling activity as an intent extra under "uid". The group id comes from the "gid" argument.
 * Pull-down and load-more fetch pages in order, and admins and the current user are dropped from
 * each page. Typing in the search header switches to search mode, where a single unpaged request
 * replaces the list. The members list, pageNum, isSearching and sortOrder are shared by the
 * listeners and the two response handlers, and each handler changes the list in place before
 * notifying the adapter.
 */
package com.bramevo.international.ui.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.BlueAppLocal;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.KeyboardTool;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.customview.ActionSheet;
import com.bramevo.international.customview.IconfontTextView;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.group.adapter.GroupAdminSelectAdapter;
import com.bramevo.international.ui.group.model.BluedGroupMemberInfo;
import com.bramevo.international.ui.group.model.BluedGroupMemberInfo.GroupMembersDetail;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.StringDealwith;
import com.bramevo.international.view.tip.CommonShowBottomWindow;

import java.util.ArrayList;
import java.util.List;

public class GroupAdminSelectFragment extends BaseFragment implements View.OnClickListener {
    public static int sState = 0;

    private String TAG = GroupAdminSelectFragment.class.getSimpleName();
    private Context context;

    private View searchHeaderView;
    private View rootView;
    private IconfontTextView leftButton;
    private IconfontTextView rightButton;
    private TextView centerTitle;
    private EditText searchInput;
    private IconfontTextView searchClearButton;
    private TextView searchToButton;
    private ListView listView;
    private RenrenPullToRefreshListView pullToRefreshListView;

    private LinearLayout removeLayout;
    private TextView removeCountView;
    private TextView removeConfirmView;

    /**
     * Backing list handed to the adapter; both response handlers clear or append to this same
     * instance, so the adapter must be notified after each change.
     */
    private List<GroupMembersDetail> members = new ArrayList<BluedGroupMemberInfo.GroupMembersDetail>();
    private GroupAdminSelectAdapter adapter;
    private LayoutInflater inflater;
    public Dialog loadingDialog;

    /**
     * Next page to request, starting at 1; reset to 1 before a fresh list load and incremented
     * after each page that returns data.
     */
    public int pageNum = 1;
    public int pageSize = 20;

    /**
     * Set from the latest page response and read in onUIFinish to decide whether auto load-more
     * stays visible.
     */
    private boolean hasMore;
    private String groupId;

    /**
     * Action sheet labels; index 0 is descending and 1 ascending, matching the button index
     * checked in onClick. They are filled only when arguments are present.
     */
    private String[] sortOptions = new String[2];
    private String sortDesc = "desc";
    private String sortAsc = "asc";
    /**
     * Sent with both paged and search requests; starts descending and changes only through the
     * sort sheet.
     */
    private String sortOrder = sortDesc;

    /**
     * True while the search box holds text; routes pull-down and load-more to the search request
     * instead of paging.
     */
    private boolean isSearching;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The inflated view is kept across view re-creation. Later calls reuse it and first detach
        // it from its old parent, because a view already attached to a parent cannot be added to
        // another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_group_members_list, container, false);
            initSearchHeader();
            initListView();
            initTitleBar();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;

    }

    private void initListView() {
        // Created here and shown only by the search response while its request runs.
        this.loadingDialog = CommonMethod.getLoadingDialog(this.context);
        pullToRefreshListView = (RenrenPullToRefreshListView) rootView.findViewById(R.id.lv_group_members);
        pullToRefreshListView.setRefreshEnabled(true);
        // Starting the refresh shortly after setup fires onRefresh, which loads page 1 because
        // search mode is still off.
        pullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshListView.setRefreshing();
            }
        }, 100);
        pullToRefreshListView.setOnPullDownListener(new MyPullDownListener());
        listView = pullToRefreshListView.getRefreshableView();
        listView.setDivider(null);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setOnItemClickListener(new MyOnItemClickListener());

        removeLayout = (LinearLayout) rootView.findViewById(R.id.ll_group_members_remove);

        removeCountView = (TextView) rootView.findViewById(R.id.tv_members_remove_count);
        removeConfirmView = (TextView) rootView.findViewById(R.id.tv_members_remove_confirm);
        removeConfirmView.setOnClickListener(this);

        // groupId and the adapter are set only when arguments exist; with no group id, loadMembers
        // and searchMembers send no request.
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getString("gid");
            adapter = new GroupAdminSelectAdapter(context, members);
            // The search box scrolls as a list header, which shifts item positions; the item click
            // listener subtracts that offset.
            listView.addHeaderView(searchHeaderView);
            listView.setAdapter(adapter);

            sortOptions[0] = context.getResources().getString(R.string.group_members_sort_desc);
            sortOptions[1] = context.getResources().getString(R.string.group_members_sort_asc);
        }
    }

    private void initTitleBar() {

        View titleView = rootView.findViewById(R.id.title);
        leftButton = (IconfontTextView) titleView.findViewById(R.id.ctt_left);
        centerTitle = (TextView) titleView.findViewById(R.id.ctt_center);
        rightButton = (IconfontTextView) titleView.findViewById(R.id.ctt_right);
        rightButton.setText(context.getResources().getString(R.string.icon_common_right_three_dot));
        rightButton.setOnClickListener(this);

        centerTitle.setText(R.string.group_admins_select);
        leftButton.setOnClickListener(this);
        // Touches on the title bar are counted to detect a double tap.
        titleView.setOnTouchListener(new CommonOnDoubleClick());
    }

    // Double tap on the title bar scrolls the list back to the top
    class CommonOnDoubleClick implements View.OnTouchListener {
        /**
         * Counts taps 1 then 2, then resets to 0 whether or not the second tap was fast enough.
         */
        int clickCount = 0;
        int firstClickTime = 0;
        int secondClickTime = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    clickCount++;
                    if (clickCount == 1) {
                        firstClickTime = (int) System.currentTimeMillis();
                    } else if (clickCount == 2) {
                        secondClickTime = (int) System.currentTimeMillis();
                        // Example: taps at 0 ms and 600 ms scroll to the top. Taps at 0 ms and
                        // 1500 ms do nothing, and the reset means the next tap starts a new pair.
                        if (secondClickTime - firstClickTime < 1000) {
                            listView.smoothScrollToPosition(0);
                        }
                        clickCount = 0;
                        firstClickTime = 0;
                        secondClickTime = 0;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    v.performClick();
                    break;
            }
            // Returning true claims the gesture so the view keeps receiving its events, including
            // the up event that triggers performClick.
            return true;
        }
    }

    class MyPullDownListener implements RenrenPullToRefreshListView.OnPullDownListener {
        private MyPullDownListener() {}

        /**
         * List mode restarts at page 1. Search mode reruns the whole query, because search results
         * are not paged.
         */
        @Override
        public void onRefresh() {
            if (isSearching) {
                searchMembers();
            } else {
                pageNum = 1;
                loadMembers();
            }
        }

        @Override
        public void onLoadMore() {
            if (isSearching) {
                searchMembers();
            } else {
                loadMembers();
            }
        }
    }

    private void initSearchHeader() {
        // The header is inflated with no parent because the list view adopts it as a header.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        searchHeaderView = inflater.inflate(R.layout.group_member_include_search, null);
        searchInput = (EditText) searchHeaderView.findViewById(R.id.et_search);
        searchClearButton = (IconfontTextView) searchHeaderView.findViewById(R.id.iv_search_clear);
        searchToButton = (TextView) searchHeaderView.findViewById(R.id.member_search_to);

        searchInput.setOnClickListener(this);
        searchToButton.setOnClickListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the box leaves search mode and reloads the full list from the refresh.
                // The list is cleared, and the adapter told, before the reload.
                if (StringDealwith.isNullOrEmpty(searchInput.getText().toString())) {
                    searchClearButton.setVisibility(View.GONE);
                    searchToButton.setVisibility(View.GONE);

                    KeyboardTool.hideKeyboard(getActivity());
                    isSearching = false;
                    members.clear();
                    adapter.notifyDataSetChanged();
                    pullToRefreshListView.setRefreshing();
                } else {
                    searchClearButton.setVisibility(View.VISIBLE);
                    searchToButton.setVisibility(View.VISIBLE);
                    // Only the flag changes here; the query is sent by the search button, a pull,
                    // or a sort change.
                    isSearching = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which leaves search mode and reloads the
                // full list.
                searchInput.setText("");
            }
        });
    }

    /**
     * Requests page pageNum of pageSize entries in the current sort order; the reply is handled by
     * memberListResponse.
     */
    public void loadMembers() {
        if (!StringDealwith.isNullOrEmpty(groupId)) {
            CommonHttpUtils.getGroupMembersPage(memberListResponse, groupId, sortOrder, pageNum, pageSize, fragmentActive);
        }

    }

    public BluedUIHttpResponse memberListResponse = new BluedUIHttpResponse<BluedEntityA<BluedGroupMemberInfo>>(fragmentActive) {
        @Override
        protected void onUIUpdate(BluedEntityA<BluedGroupMemberInfo> entity) {
            handleMemberPage(entity);
        }

        protected void handleMemberPage(BluedEntityA<BluedGroupMemberInfo> groupMembers) {
            // With no data, neither the list nor pageNum changes, so a retried load-more asks for
            // the same page.
            if (groupMembers.hasData()) {
                // Page 1 replaces the list rather than appending to it. The clear happens only
                // after data arrives, so the old rows stay visible if a refresh returns nothing.
                if (pageNum == 1) {
                    members.clear();
                }
                if (groupMembers.hasMore()) {
                    hasMore = true;
                    pullToRefreshListView.showAutoLoadMore();
                } else {
                    hasMore = false;
                }
                BluedGroupMemberInfo result = groupMembers.getSingleData();
                if (result.getMembers() != null) {
                    // Skip admins and the current user
                    List<GroupMembersDetail> temp = new ArrayList<BluedGroupMemberInfo.GroupMembersDetail>();
                    for (GroupMembersDetail member : result.getMembers()) {
                        // Entries are also skipped if null or with an empty uid, and an admin is
                        // one whose is_admin equals "1". A page can therefore add fewer rows than
                        // pageSize, even none, while pageNum still advances.
                        if (member != null
                                && !TextUtils.isEmpty(member.getUid())
                                && !"1".equals(member.getIs_admin())
                                && !member
                                        .getUid()
                                        .equals(UserInfo.getInstance()
                                                .getLoginResult().getUid())) {
                            // Height and weight are reformatted in place for the app locale before
                            // the adapter shows them.
                            member.setHeight(CommonMethod.formatHeight(member.getHeight(), BlueAppLocal.getDefault(), false));
                            member.setWeight(CommonMethod.formatWeight(member.getWeight(), BlueAppLocal.getDefault(), false));
                            temp.add(member);
                        }
                    }
                    members.addAll(temp);
                }
                adapter.notifyDataSetChanged();
                // Example: after the first page loads, pageNum is 2, so the next onLoadMore asks
                // for page 2.
                pageNum++;
            }
        }

        @Override
        protected void onUIFinish() {
            // Both completion calls run whichever gesture started the request, so neither
            // indicator is left spinning.
            pullToRefreshListView.onRefreshComplete();
            pullToRefreshListView.onLoadMoreComplete();
            if (!hasMore) {
                pullToRefreshListView.hideAutoLoadMore();
            }
            super.onUIFinish();
        }
    };

    /**
     * Sends the current search text and sort order with no page number; searchResponse replaces
     * the list with the result.
     */
    public void searchMembers() {
        if (!StringDealwith.isNullOrEmpty(groupId)) {
            CommonHttpUtils.searchGroupMembers(context, searchResponse, groupId, searchInput.getText().toString(), sortOrder);
        }

    }

    public BluedUIHttpResponse searchResponse = new BluedUIHttpResponse<BluedEntityA<BluedGroupMemberInfo>>(fragmentActive) {
        @Override
        protected void onUIUpdate(BluedEntityA<BluedGroupMemberInfo> entity) {
            handleSearchResult(entity);
        }

        @Override
        protected void onUIStart() {
            super.onUIStart();
            // The loading dialog stays up from request start until onUIFinish closes it.
            CommonMethod.showDialog(loadingDialog);
        }

        protected void handleSearchResult(BluedEntityA<BluedGroupMemberInfo> groupMembers) {
            if (groupMembers.hasData()) {

                BluedGroupMemberInfo result = groupMembers.getSingleData();
                // Results replace the list outright. Entries are added as returned, including
                // nulls, and only non-null entries are reformatted.
                members.clear();
                if (result.getMembers() != null) {
                    for (GroupMembersDetail member : result.getMembers()) {
                        if (member != null) {
                            member.setHeight(CommonMethod.formatHeight(member.getHeight(), BlueAppLocal.getDefault(), false));
                            member.setWeight(CommonMethod.formatWeight(member.getWeight(), BlueAppLocal.getDefault(), false));
                        }

                    }
                    members.addAll(result.getMembers());
                }
                adapter.notifyDataSetChanged();
            } else {
                // An empty result clears the list and shows a toast instead of keeping earlier
                // rows.
                members.clear();
                adapter.notifyDataSetChanged();
                AppMethods.showToast(R.string.no_results);
            }
        }

        @Override
        protected void onUIFinish() {
            CommonMethod.closeDialog(loadingDialog);
            pullToRefreshListView.onRefreshComplete();
            pullToRefreshListView.onLoadMoreComplete();
            // A search is one request with no further pages, so auto load-more is always hidden
            // afterwards.
            pullToRefreshListView.hideAutoLoadMore();
            super.onUIFinish();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ctt_left:
                // Closing via the left button returns RESULT_OK with no intent, so the caller
                // receives no uid.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                break;

            case R.id.ctt_right:
                // Picking a sort order records it and reissues the current kind of request. In
                // list mode pageNum is reset to 1, so the page handler clears the list before
                // adding the re-sorted page.
                CommonShowBottomWindow.showActionSheet(getActivity(), sortOptions, new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet action, boolean whichButton) {

                    }
                    @Override
                    public void onItemClick(ActionSheet action, int whitchButton) {
                        // Button 0 is descending; any other index is treated as ascending.
                        if (whitchButton == 0) {
                            sortOrder = sortDesc;
                            if (!StringDealwith.isNullOrEmpty(groupId)) {
                                if (isSearching) {
                                    CommonHttpUtils.searchGroupMembers(context, searchResponse, groupId, searchInput.getText().toString(), sortOrder);
                                } else {
                                    pageNum = 1;
                                    CommonHttpUtils.getGroupMembersPage(memberListResponse, groupId, sortOrder,pageNum, pageSize, fragmentActive);
                                }
                            }
                        } else {
                            sortOrder = sortAsc;
                                if (!StringDealwith.isNullOrEmpty(groupId)) {
                                    if (isSearching) {
                                        CommonHttpUtils.searchGroupMembers(context, searchResponse, groupId, searchInput.getText().toString(), sortOrder);
                                    } else {
                                        pageNum = 1;
                                        CommonHttpUtils.getGroupMembersPage(memberListResponse,groupId, sortOrder,pageNum, pageSize, fragmentActive);
                                    }
                                }
                        }
                    }
                });
                break;

            // Sends whatever text the box holds at the moment of the tap.
            case R.id.member_search_to:
                searchMembers();
                break;
            default:
                break;
        }
    }

    class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        private MyOnItemClickListener() {}

        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
            // The first two positions are the list headers
            if (position > 1 && position <= members.size() + 1) {
                // An empty uid is sent as a null extra, so the caller still gets RESULT_OK with a
                // "uid" key that holds null.
                String uid = !StringDealwith.isNullOrEmpty(members.get(position - 2).getUid()) ? members.get(position - 2).getUid() : null;
                Intent intent = new Intent();
                intent.putExtra("uid",uid);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }

    @Override
    public boolean onBackPressed2() {
        // Back gives the same result as the left button: RESULT_OK with no uid.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
        return false;
    }
}
