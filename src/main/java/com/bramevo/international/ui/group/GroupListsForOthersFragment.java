/*
 * Shows the groups that another user, given by the "uid" argument, has created, manages or has
 * joined, as one flat list with pull-to-refresh and load-more. onCreateView inflates and sets up
 * the view only once, starts the first load, and reuses the cached view on later calls.
 * MyPullDownListener changes pageIndex before calling loadData. groupListResponse turns the first
 * element of the response into allGroups, the list the adapter reads: created groups first, then
 * managed, then joined, tagged with types 0, 1 and 2. Tapping a row opens GroupInfoFragment with
 * request code 100, and that result triggers a reload.
 */
package com.bramevo.international.ui.group;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.customview.IconfontTextView;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.group.adapter.GroupListsForOthersAdapter;
import com.bramevo.international.ui.group.model.BluedGroupCheck;
import com.bramevo.international.ui.group.model.BluedMyAllGroupLists;
import com.bramevo.international.ui.group.model.BluedMyGroupLists;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.StringDealwith;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class GroupListsForOthersFragment extends BaseFragment implements View.OnClickListener {
    private String tag = GroupListsForOthersFragment.class.getSimpleName();
    private View rootView;
    private Context context;

    private RenrenPullToRefreshListView refreshListView;
    private LinearLayout noDataLayout;
    private ListView listView;

    /**
     * Holds the raw response elements; when the lists are rebuilt, only element 0 is read.
     */
    private List<BluedMyGroupLists> groupListData;
    /**
     * The adapter is given this same list instance, so it is cleared and refilled in place and
     * never reassigned.
     */
    private List<BluedMyAllGroupLists> allGroups;

    private GroupListsForOthersAdapter adapter;

    private Dialog loadingDialog;
    /**
     * Page numbers start at 1. onLoadMore raises the number, and it is lowered again when there is
     * nothing more to load.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Set from the size of each response and checked by loadData before a load-more request is
     * made.
     */
    private boolean hasMore = true;

    public BluedGroupCheck.GroupFailureReason failureReason;
    private List<BluedGroupCheck> checkList;
    // title bar
    private IconfontTextView leftButton;
    private TextView titleText;
    private IconfontTextView rightButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();

        // The view is built and the first load started only when no cached view exists. Otherwise
        // the cached view is detached from its old parent, because a view can have only one parent
        // before it is returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_groups_list_other, container, false);
            initViews();
            initTitleBar();
            loadData(false);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    private void initTitleBar() {
        View titleBar = rootView.findViewById(R.id.title);
        titleBar.setVisibility(View.VISIBLE);
        leftButton = (IconfontTextView) titleBar.findViewById(R.id.ctt_left);
        titleText = (TextView) titleBar.findViewById(R.id.ctt_center);
        rightButton = (IconfontTextView) titleBar.findViewById(R.id.ctt_right);

        rightButton.setBackgroundColor(0x00000000);
        // INVISIBLE hides the right button but keeps its space, so the centred title stays in
        // place.
        rightButton.setVisibility(View.INVISIBLE);
        titleText.setText(R.string.group_lists);
        leftButton.setOnClickListener(this);
    }

    private void initViews() {
        loadingDialog = CommonMethod.getLoadingDialog(context);
        checkList = new ArrayList<BluedGroupCheck>();
        failureReason = new BluedGroupCheck.GroupFailureReason();
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_nodata_show_groups);

        allGroups = new ArrayList<BluedMyAllGroupLists>();
        groupListData = new ArrayList<BluedMyGroupLists>();

        refreshListView = (RenrenPullToRefreshListView) rootView.findViewById(R.id.my_grouplist_pullrefresh);
        refreshListView.setRefreshEnabled(true);
        refreshListView.resetRefreshState();
        refreshListView.setOnPullDownListener(new MyPullDownListener());

        listView = refreshListView.getRefreshableView();
        listView.setDivider(null);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setOnItemClickListener(new MyOnItemClickListener());

        // The adapter reads allGroups directly, so filling that list and calling
        // notifyDataSetChanged is enough to refresh rows.
        adapter = new GroupListsForOthersAdapter(context, allGroups);
        listView.setAdapter(adapter);
    }


    /**
     * toRequest true forces page 1. Example: after a response with fewer than 10 elements, hasMore
     * is false. onLoadMore raises pageIndex from 1 to 2, and this method then lowers it back to 1,
     * shows the no-more-data toast and stops the refresh indicator without sending a request.
     */
    private void loadData(boolean toRequest) {

        if (toRequest) {
            pageIndex = 1;
        }
        if (pageIndex == 1) {
            // Going back to page 1 always allows a new fetch, so a pull-to-refresh is never
            // blocked by an earlier end of data.
            hasMore = true;
        }

        if (!hasMore && pageIndex != 1) {
            pageIndex--;
            AppMethods.showToast(context.getResources().getString(R.string.common_nomore_data));
            refreshListView.onRefreshComplete();
        } else {

            Bundle bundle = this.getArguments();
            if (bundle != null) {
                String uid = bundle.getString("uid");
                // A request is sent only when the arguments carry a non-empty uid.
                if (!StringDealwith.isNullOrEmpty(uid)) {
                    CommonHttpUtils.getUserGroups(context, groupListResponse, uid, fragmentActive);
                }
            }
        }
    }

    public BluedUIHttpResponse groupListResponse = new BluedUIHttpResponse<BluedEntityA<BluedMyGroupLists>>(fragmentActive) {
        @Override
        protected void onUIUpdate(BluedEntityA<BluedMyGroupLists> entity) {

            handleGroupList(entity);
        }

        @Override
        protected void onUIStart() {
            super.onUIStart();
            // The dialog opened here is closed in onUIFinish.
            CommonMethod.showDialog(loadingDialog);
        }

        protected void handleGroupList(BluedEntityA<BluedMyGroupLists> entity) {

            // The response counts as non-empty when at least one of the created, managed or joined
            // lists in its first element has entries.
            if (entity.data.get(0).getCreated().size() > 0 || entity.data.get(0).getAdmin().size() > 0 || entity.data.get(0).getJoined().size() > 0) {

                noDataLayout.setVisibility(View.GONE);

                // The element count of entity.data is compared with pageSize (10). Example: a
                // single element gives 1 < 10, so hasMore becomes false and the load-more footer
                // is hidden.
                if (entity.data.size() >= pageSize) {
                    hasMore = true;
                    refreshListView.showAutoLoadMore();
                } else {
                    hasMore = false;
                    refreshListView.hideAutoLoadMore();
                }

                // On page 1, earlier data is dropped, so a refresh replaces the list rather than
                // adding to it.
                if (pageIndex == 1) {
                    groupListData.clear();
                }

                groupListData.addAll(entity.data);
                List<BluedMyGroupLists.BluedCreatedGroups> created = groupListData.get(0).getCreated();
                List<BluedMyGroupLists.BluedCreatedGroups> admin = groupListData.get(0).getAdmin();
                List<BluedMyGroupLists.BluedCreatedGroups> join = groupListData.get(0).getJoined();

                // The flat list is rebuilt from scratch on each response, so no group appears
                // twice across refreshes.
                allGroups.clear();
                BluedMyAllGroupLists bluedMyAllGroupLists;

                // A section whose list is null is skipped, and the other sections still fill in.
                if (created != null) {
                    for (int i = 0; i < created.size(); i++) {
                        bluedMyAllGroupLists = new BluedMyAllGroupLists(0, getResources().getString(R.string.my_created_groups),
                                created.get(i).getGroups_gid(),
                                created.get(i).getGroups_avatar(), created.get(i).getGroups_name(),
                                created.get(i).getGroups_city(),
                                created.get(i).getGroups_distance(), created.get(i).getGroups_members_count(),
                                created.get(i).getGroups_description(), created.get(i).getCreated_uid(),
                                created.get(i).getGroups_is_created(), created.get(i).getGroups_is_admins());
                        allGroups.add(bluedMyAllGroupLists);
                    }
                }

                if (admin != null) {
                    for (int i = 0; i < admin.size(); i++) {
                        // Managed groups use type 1 and their own section title, and come after
                        // all created groups.
                        bluedMyAllGroupLists = new BluedMyAllGroupLists(1, getResources().getString(R.string.my_managed_groups),
                                admin.get(i).getGroups_gid(),
                                admin.get(i).getGroups_avatar(), admin.get(i).getGroups_name(),
                                admin.get(i).getGroups_city(),
                                admin.get(i).getGroups_distance(), admin.get(i).getGroups_members_count(),
                                admin.get(i).getGroups_description(), admin.get(i).getCreated_uid(),
                                admin.get(i).getGroups_is_created(), admin.get(i).getGroups_is_admins());
                        allGroups.add(bluedMyAllGroupLists);
                    }
                }

                if (join != null) {
                    for (int i = 0; i < join.size(); i++) {
                        // Joined groups use type 2 and come last.
                        bluedMyAllGroupLists = new BluedMyAllGroupLists(2, getResources().getString(R.string.my_joined_groups),
                                join.get(i).getGroups_gid(),
                                join.get(i).getGroups_avatar(), join.get(i).getGroups_name(), join.get(i).getGroups_city(),
                                join.get(i).getGroups_distance(), join.get(i).getGroups_members_count(),
                                join.get(i).getGroups_description(), join.get(i).getCreated_uid(),
                                join.get(i).getGroups_is_created(), join.get(i).getGroups_is_admins());
                        allGroups.add(bluedMyAllGroupLists);
                    }
                }
                // The adapter is notified once, after all three sections have been added.
                adapter.notifyDataSetChanged();

            } else {

                // An empty first page clears whatever the list was showing.
                if (pageIndex == 1) {
                    allGroups.clear();
                    adapter.notifyDataSetChanged();
                }

                // On a later page, the number is lowered again so that the next load-more asks for
                // the same page.
                if (pageIndex != 1) {
                    pageIndex--;
                }

                // When nothing is left to show, the list is hidden and the no-data layout takes
                // its place.
                if (allGroups.size() == 0) {
                    refreshListView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected void onUIFinish() {
            CommonMethod.closeDialog(loadingDialog);
            // Both the pull-to-refresh and the load-more indicators are ended, since either could
            // have started this request.
            refreshListView.onRefreshComplete();
            refreshListView.onLoadMoreComplete();
            super.onUIFinish();
        }
    };

    class MyPullDownListener implements RenrenPullToRefreshListView.OnPullDownListener {
        private MyPullDownListener() {
        }

        @Override
        public void onRefresh() {
            // A pull-to-refresh always starts from the first page.
            pageIndex = 1;
            loadData(false);
        }

        @Override
        public void onLoadMore() {
            // loadData may undo this increase when hasMore is already false.
            pageIndex++;
            loadData(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result for some fragments
        switch (requestCode) {
            // GroupInfoFragment
            case 100:
                // Returning from the group page opened with code 100 reloads the list, because
                // membership or roles may have changed there.
                loadData(false);
                break;

            default:
                break;
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.ctt_left:
                getActivity().finish();
                break;
        }
    }

    class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        private MyOnItemClickListener() {
        }

        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int firstVisibleItem, long totalItemCount) {
            VdsAgent.onItemClick(this, parent, view, firstVisibleItem, totalItemCount);
            // Position 0 is the header row, and positions past the data are ignored. Example: with
            // 5 groups, positions 1 to 5 are accepted and position 5 reads allGroups index 4.
            if (firstVisibleItem < 1 || firstVisibleItem > allGroups.size())
                return;
            // list positions are offset by one for the pull-to-refresh header
            BluedMyAllGroupLists groupInfo = allGroups.get(firstVisibleItem - 1);
            if (null != groupInfo) {
                Bundle bundle = new Bundle();
                bundle.putString("gid", groupInfo.getGroups_gid());
                // Passes GroupInfoFragment's tracking key with its profile-group value, recording
                // where the group page was opened from.
                bundle.putString(GroupInfoFragment.fromTagTrackKey, GroupInfoFragment.fromTagTrackProfileGroupKey);
                // Request code 100 is the value onActivityResult checks to trigger a reload.
                TerminalActivity.showFragmentForResult(GroupListsForOthersFragment.this, GroupInfoFragment.class, bundle, 100);
            }
        }
    }
}
