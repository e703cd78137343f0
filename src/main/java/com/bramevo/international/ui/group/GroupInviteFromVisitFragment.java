/*
 * Shows the users who visited the logged-in user as a paged pull-to-refresh list, and opens a
 * visitor's profile when a row is tapped. The view is inflated once and reused, and initViews
 * binds the adapter to the follows list. The response handler clears that list or appends to it in
 * place. Pull-down and load-more both reach loadData, which requests the current page for the
 * logged-in uid. httpResponse fills the list, updates hasMore, swaps in a no-data layout when
 * nothing is loaded and moves page back when a page yields nothing. A title double-click scrolls
 * to the top, with the observer registered on first view creation and removed in onDetach.
 */
package com.bramevo.international.ui.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.dataCollect.DataCollectManager;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.group.adapter.GroupInviteFromVisitAdapter;
import com.bramevo.international.ui.find.model.BluedMyVisitedList;
import com.bramevo.international.ui.user.fragment.UserInfoFragment;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.CommonTitleDoubleClickObserver;
import com.bramevo.international.utils.StringDealwith;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class GroupInviteFromVisitFragment extends BaseFragment implements
        View.OnClickListener, CommonTitleDoubleClickObserver.ITitleClickObserver{
    /**
     * Cached across onCreateView calls, so loaded rows survive the fragment's view being requested
     * again.
     */
    private View rootView;
    private Context context;
    private String tag = GroupInviteFromConcernFragment.class
            .getSimpleName();
    private LinearLayout noDataLayout;
    private RenrenPullToRefreshListView refreshListView;
    private ListView listView;
    public GroupInviteFromVisitAdapter adapter;
    /**
     * Holds visitor rows despite its name. The adapter is given this same instance, so it must be
     * changed in place and never reassigned.
     */
    private List<BluedMyVisitedList> follows;
    /**
     * Page number of the current request, starting at 1. It is raised by onLoadMore and lowered
     * again when a request brings nothing.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Set from each response. Once false, loadData refuses load-more attempts until page returns
     * to 1.
     */
    private boolean hasMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.context = getActivity();
        // The first call inflates and wires the views and registers for title clicks. Later calls
        // reuse the same view, so registration happens once per fragment instance.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_invite_visit_list,
                    container, false);
            initViews();
            CommonTitleDoubleClickObserver.getInstance().addObserver(this);
        } else {
            // A view can have only one parent, so the cached view is detached from its previous
            // container before being returned.
            if (this.rootView.getParent() != null) {
                ((ViewGroup) this.rootView.getParent())
                        .removeView(this.rootView);
            }
        }
        return this.rootView;
    }


    private void initViews() {
        this.noDataLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_nodata_visited);
        this.follows = new ArrayList<>();
        this.refreshListView = (RenrenPullToRefreshListView) this.rootView.findViewById(R.id.group_visit_pullrefresh);
        this.listView = this.refreshListView.getRefreshableView();
        this.listView.setDivider(null);
        // A ColorDrawable of 0 is fully transparent, so tapped rows show no highlight.
        this.listView.setSelector(new ColorDrawable(0));
        this.refreshListView.setRefreshEnabled(true);
        this.refreshListView.setOnPullDownListener(new MyPullDownListener());
        // loadData is private and only called from MyPullDownListener, so no request is sent here
        // directly.
        this.refreshListView.setRefreshing();
        this.adapter = new GroupInviteFromVisitAdapter(this.context, this.follows);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new MyOnItemClickListener());
    }

    /**
     * The result arrives later in httpResponse. Example: page 2 returned hasMore false, then
     * onLoadMore raises page to 3. This method finds hasMore false, drops page back to 2 and shows
     * the no-more toast.
     */
    private void loadData(boolean isFresh) {

        if (isFresh) {
            this.page = 1;
        }

        // Page 1 always gets a request, so a refresh works again after the end of the list was
        // reached.
        if (this.page == 1) {
            this.hasMore = true;
        }

        if (this.hasMore || this.page == 1) {

            // The uid comes from the stored login result. Page and page size are sent as strings.
            CommonHttpUtils.getVisitors(this.context, httpResponse,
                    UserInfo.getInstance().getLoginResult().getUid(),
                    page + "",
                    pageSize + "",
                    this.fragmentActive);
        } else {
            this.page = (this.page - 1);
            AppMethods.showToast(getResources().getString(R.string.common_nomore_data));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    class MyPullDownListener implements RenrenPullToRefreshListView.OnPullDownListener {
        private MyPullDownListener() {
        }

        @Override
        public void onRefresh() {
            // Setting page to 1 makes handleResponse replace the rows instead of appending.
            GroupInviteFromVisitFragment.this.page = 1;
            GroupInviteFromVisitFragment.this.loadData(false);
        }

        @Override
        public void onLoadMore() {
            // Raised before the request. If the request brings nothing, handleResponse or
            // onUIFinish lowers it back.
            GroupInviteFromVisitFragment.this.page += 1;
            GroupInviteFromVisitFragment.this.loadData(false);
        }
    }

    class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        MyOnItemClickListener() {
        }

        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            // position 0 is the list header, so items start at position 1
            if ((position > 0) && (position <= GroupInviteFromVisitFragment.this.follows.size())) {
                String uid = null;
                // An empty uid is passed on as null, while name, avatar and badge are taken from
                // the row as they are.
                if (!StringDealwith.isNullOrEmpty(GroupInviteFromVisitFragment.this.follows.get(position - 1)
                        .getUid())) {
                    uid = GroupInviteFromVisitFragment.this.follows
                            .get(position - 1).getUid();
                }
                // The event is recorded before the profile is opened, on every valid tap.
                DataCollectManager.getInstance().recordEvent("UP",
                        System.currentTimeMillis(), "IG");
                UserInfoFragment.startWithBadge(GroupInviteFromVisitFragment.this.context, uid,
                        GroupInviteFromVisitFragment.this.follows
                                .get(position - 1).getName(),
                        GroupInviteFromVisitFragment.this.follows
                                .get(position - 1).getAvatar(),
                        GroupInviteFromVisitFragment.this.follows
                                .get(position - 1).getVbadge());
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Only forwards the click to VdsAgent; no other action is taken.
        VdsAgent.onClick(this, v);
    }


    /**
     * One response object serves every request from loadData, so uiUpdated must be cleared when
     * each request finishes.
     */
    public BluedUIHttpResponse httpResponse = new BluedUIHttpResponse<BluedEntityA<BluedMyVisitedList>>(this.fragmentActive) {
        // True once onUIUpdate has run for the current request; onUIFinish reads it and then
        // clears it.
        private boolean uiUpdated;

        @Override
        protected void onUIUpdate(BluedEntityA<BluedMyVisitedList> entity) {
            this.uiUpdated = true;
            handleResponse(entity);
        }

        protected void handleResponse(
                BluedEntityA<BluedMyVisitedList> result) {
            if (result.hasData()) {
                GroupInviteFromVisitFragment.this.noDataLayout.setVisibility(View.GONE);
                // The server's hasMore drives both the flag loadData checks and the load-more
                // footer.
                if (result.hasMore()) {
                    GroupInviteFromVisitFragment.this.hasMore = true;
                    GroupInviteFromVisitFragment.this.refreshListView.showAutoLoadMore();
                } else {
                    GroupInviteFromVisitFragment.this.hasMore = false;
                    GroupInviteFromVisitFragment.this.refreshListView.hideAutoLoadMore();
                }
                // On page 1 the old rows are cleared first, so a refresh replaces the list; later
                // pages append.
                if (GroupInviteFromVisitFragment.this.page == 1) {
                    GroupInviteFromVisitFragment.this.follows.clear();
                }
                GroupInviteFromVisitFragment.this.follows.addAll(result.data);
                GroupInviteFromVisitFragment.this.adapter.notifyDataSetChanged();
            } else {
                // Empty page 1 empties the list. An empty later page moves page back so the next
                // load-more asks for it again. Example: page 3 comes back empty and page becomes
                // 2. onUIFinish then sees uiUpdated true and keeps it at 2.
                if (GroupInviteFromVisitFragment.this.page == 1) {
                    GroupInviteFromVisitFragment.this.follows.clear();
                    GroupInviteFromVisitFragment.this.adapter.notifyDataSetChanged();
                }
                if (GroupInviteFromVisitFragment.this.page != 1) {
                    GroupInviteFromVisitFragment.this.page--;
                }
                GroupInviteFromVisitFragment.this.refreshListView.hideAutoLoadMore();
                // Only when no rows are loaded at all does the list give way to the no-data
                // layout.
                if (GroupInviteFromVisitFragment.this.follows.size() == 0) {
                    GroupInviteFromVisitFragment.this.refreshListView.setVisibility(View.GONE);
                    GroupInviteFromVisitFragment.this.noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected void onUIFinish() {
            // Both indicators are stopped because the same response handles refreshes and
            // load-more requests alike.
            GroupInviteFromVisitFragment.this.refreshListView.onRefreshComplete();
            GroupInviteFromVisitFragment.this.refreshListView.onLoadMoreComplete();
            // A request that ended without an update undoes the load-more increment.
            if (!this.uiUpdated && GroupInviteFromVisitFragment.this.page != 1) {
                GroupInviteFromVisitFragment.this.page--;
            }
            this.uiUpdated = false;
            super.onUIFinish();
        }
    };


    @Override
    public void onDetach() {
        // Pairs with the addObserver in onCreateView, so the singleton stops calling back into
        // this fragment.
        CommonTitleDoubleClickObserver.getInstance().removeObserver(this);
        super.onDetach();
    }

    @Override
    public void onTitleClick() {
        // Called by the title double-click observer to return the list to its first row.
        listView.smoothScrollToPosition(0);
    }
}
