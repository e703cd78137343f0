/*
 * Lists groups of one type in pages under pull-to-refresh, and lets the user ask to join a group
 * from a row. The arguments give the type and a from-tag, which selects nearby (mode 0) or popular
 * (mode 1) for CommonHttpUtils.getGroupClassify. The pull-down listener moves page, loadGroups
 * sends the request, and listResponse writes results into groupList, which the adapter shows. Page
 * and hasMoreData are stepped back or reset so they match what was actually loaded. Join requests
 * arrive through the adapter's CallBackListener onApplyClick and pass through a shared message
 * dialog to sendGroupInvite.
 */
package com.bramevo.international.ui.group.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.group.GroupInfoFragment;
import com.bramevo.international.ui.group.GroupUtils;
import com.bramevo.international.ui.group.adapter.GroupTypeClassifyAdapter;
import com.bramevo.international.ui.group.model.GroupNearbyBean;
import com.bramevo.international.utils.CommonMethod;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class GroupTypeClassifyFragment extends BaseFragment implements AdapterView.OnItemClickListener, GroupTypeClassifyAdapter.CallBackListener {

    private View rootView;
    private Context context;

    public RenrenPullToRefreshListView pullRefreshListView;
    private ListView listView;
    private GroupTypeClassifyAdapter adapter;
    private Dialog loadingDialog;
    private AlertDialog submitDialog;

    /**
     * Type code from the group_type argument, sent unchanged with every page request; 0 if the
     * argument is absent.
     */
    private int groupType = 0;
    /**
     * Only group_from_tag_nearby or group_from_tag_popular trigger a request; any other value,
     * including null, leaves the list empty.
     */
    private String fromTag;
    /**
     * Whether the last result reported more pages; loadGroups resets it to true for page 1.
     */
    private boolean hasMoreData;
    public int page = 1;
    public int pageSize = 10;
    /**
     * Backing list shared with the adapter. It is changed in place and never replaced, so
     * notifyDataSetChanged picks up every change.
     */
    private List<GroupNearbyBean> groupList = new ArrayList<>();
    private int pendingCount = 0;
    private int maxInputLength = 90;
    private int targetGroupId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Builds the view once and reuses it later, detaching it from any earlier parent before
        // returning it.
        if (rootView == null) {
            context = getActivity();
            rootView = inflater.inflate(R.layout.group_type_classify_list, null);
            initListView();
            initAdapter();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    private void initListView() {
        loadingDialog = CommonMethod.getLoadingDialog(context);
        pullRefreshListView = (RenrenPullToRefreshListView) rootView.findViewById(R.id.lv_group_pull_refresh);
        pullRefreshListView.setOnPullDownListener(new MyPullDownListener());
        listView = pullRefreshListView.getRefreshableView();
        listView.setOnItemClickListener(this);
    }

    private void initAdapter() {
        if (getArguments() != null) {
            groupType = getArguments().getInt("group_type", 0);
            fromTag = getArguments().getString("group_from_tag");
        }
        adapter = new GroupTypeClassifyAdapter(context, groupList, this);
        listView.setAdapter(adapter);
        // Deferred 100 ms so refreshing starts after onCreateView has returned the view.
        pullRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefreshListView.setRefreshing();
            }
        }, 100);
    }

    class MyPullDownListener implements RenrenPullToRefreshListView.OnPullDownListener {
        @Override
        public void onRefresh() {
            page = 1;
            loadGroups();
        }

        @Override
        public void onLoadMore() {
            page++;
            loadGroups();
        }
    }

    private void loadGroups() {
        // A refresh always tries again, even if an earlier page said there was nothing more.
        if (page == 1) {
            hasMoreData = true;
        }

        // onLoadMore has already advanced page, so it is stepped back when no more data exists.
        // For example, page 3 with hasMoreData false returns to 2, shows the no-more toast and
        // ends the load-more state without sending a request.
        if (!hasMoreData && page != 1) {
            page--;
            AppMethods.showToast(context.getResources().getString(R.string.common_nomore_data));
            pullRefreshListView.hideAutoLoadMore();
            pullRefreshListView.onLoadMoreComplete();
        } else {
            // The fourth argument selects the list: 0 for nearby, 1 for popular.
            if ("group_from_tag_nearby".equals(fromTag)) {
                CommonHttpUtils.getGroupClassify(listResponse, groupType, 0, page, pageSize, fragmentActive);
            } else if ("group_from_tag_popular".equals(fromTag)) {
                CommonHttpUtils.getGroupClassify(listResponse, groupType, 1, page, pageSize, fragmentActive);
            }
        }
    }

    /**
     * Callbacks for getGroupClassify, held in a field so every page request reuses one handler
     * bound to fragmentActive.
     */
    BluedUIHttpResponse listResponse = new BluedUIHttpResponse<BluedEntityA<GroupNearbyBean>>(fragmentActive) {

        @Override
        public void onUIFinish() {
            // Clears both indicators because this one handler serves refresh and load-more
            // requests alike.
            pullRefreshListView.onRefreshComplete();
            pullRefreshListView.onLoadMoreComplete();
        }

        @Override
        public void onUIUpdate(BluedEntityA<GroupNearbyBean> result) {
            loadListResult(result);
        }

        @Override
        public void onFailure(Throwable error, int statusCode, String content) {
            super.onFailure(error, statusCode, content);
            // A failed load-more gives back the page number, so the next gesture asks for the same
            // page again; page 1 is never lowered.
            if (page != 1) {
                page--;
            }
        }
    };

    private void loadListResult(BluedEntityA<GroupNearbyBean> result) {
        // Page 1 replaces the list and later pages append to it. An empty page steps page back the
        // same way a failure does, so page 4 returning nothing leaves page at 3.
        if (result.hasData()) {
            List<GroupNearbyBean> newData = result.data;
            if (page == 1) {
                groupList.clear();
            }
            groupList.addAll(newData);
        } else {
            if (page != 1) {
                page--;
            }
        }
        adapter.notifyDataSetChanged();

        // hasMore both turns on the auto load-more footer and sets hasMoreData, which loadGroups
        // checks before the next request.
        if (result.hasMore()) {
            hasMoreData = true;
            pullRefreshListView.showAutoLoadMore();
        } else {
            hasMoreData = false;
        }
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // ListView positions run one ahead of groupList, so position 1 opens the first group.
        GroupNearbyBean bean = groupList.get(position - 1);
        if (bean != null) {
            Bundle bundle = new Bundle();
            bundle.putString("gid", "" + bean.groups_gid);
            TerminalActivity.showFragment(context, GroupInfoFragment.class, bundle);
        }
    }

    @Override
    public void onApplyClick(int groupGid) {
        // Stored in a field that the dialog's listener reads on submit, so the one dialog built on
        // the first call serves every later group; 0 means no target, and nothing is sent.
        targetGroupId = groupGid;
        if (submitDialog == null) {
            submitDialog = GroupUtils.getInstance().createNearbyRequestDialog(context, maxInputLength, new GroupUtils.GroupDialogSubmitListener() {
                @Override
                public void onSubmit(String message) {
                    if (targetGroupId != 0) {
                        applyToGroup("" + targetGroupId, message);
                    }
                }
            });
        } else {
            submitDialog.show();
            VdsAgent.showDialog((Dialog) submitDialog);
        }
    }

    private void applyToGroup(String groupId, String message) {
        CommonHttpUtils.sendGroupInvite(context, applyResponse, groupId, message);
    }

    /**
     * Keeps the loading dialog up for the length of the invite request.
     */
    BluedUIHttpResponse applyResponse = new BluedUIHttpResponse<BluedEntityA>(fragmentActive) {

        @Override
        public void onUIStart() {
            CommonMethod.showDialog(loadingDialog);
        }

        @Override
        public void onUIFinish() {
            CommonMethod.closeDialog(loadingDialog);
        }

        @Override
        public void onUIUpdate(BluedEntityA result) {
            showApplyFeedback(result);
        }

        @Override
        public void onFailure(Throwable error, int statusCode, String content) {
            super.onFailure(error, statusCode, content);
        }
    };

    private void showApplyFeedback(BluedEntityA result) {
        // The same confirmation toast is shown for any successful response; result is not
        // inspected.
        AppMethods.showToast(R.string.group_apply_feedback);
    }

}
