/*
 * Shows nearby users as a paged pull-to-refresh list, fetched with the location stored in
 * BluedPreferences, and opens a user's profile when a row is tapped. The view is inflated once and
 * reused, and initViews binds the adapter to the follows list. The response handler clears that
 * list or appends to it in place. Pull-down and load-more both reach loadData, which turns the
 * page number into a start offset for the request. httpResponse fills the list, updates hasMore
 * and moves page back when a page yields nothing. A title double-click scrolls to the top, with
 * the observer registered on first view creation and removed in onDetach.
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
import com.bramevo.international.ui.group.adapter.GroupInviteFromNearbyAdapter;
import com.bramevo.international.ui.group.model.BluedMyNearbyLists;
import com.bramevo.international.ui.user.fragment.UserInfoFragment;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.CommonTitleDoubleClickObserver;
import com.bramevo.international.utils.StringDealwith;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class GroupInviteFromNearbyFragment extends BaseFragment implements
        View.OnClickListener, CommonTitleDoubleClickObserver.ITitleClickObserver{
    /**
     * Cached across onCreateView calls, so loaded rows survive the fragment's view being requested
     * again.
     */
    private View rootView;
    private Context context;
    private String tag = GroupInviteFromNearbyFragment.class
            .getSimpleName();
    private RenrenPullToRefreshListView refreshListView;
    private ListView listView;
    public GroupInviteFromNearbyAdapter adapter;
    /**
     * Handed to the adapter as the same instance, so it must be changed in place and never
     * reassigned.
     */
    private List<BluedMyNearbyLists> follows;
    /**
     * Page number of the current request, starting at 1. It is raised by onLoadMore and lowered
     * again when a request brings nothing.
     */
    private int page = 1;
    /**
     * Used both as the request limit and to turn page into a start offset.
     */
    private int pageSize = 10;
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
            this.rootView = inflater.inflate(R.layout.fragment_invite_nearby_list,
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
        this.follows = new ArrayList<>();
        this.refreshListView = (RenrenPullToRefreshListView) this.rootView.findViewById(R.id.group_nearby_pullrefresh);
        this.listView = this.refreshListView.getRefreshableView();
        this.listView.setDivider(null);
        // A ColorDrawable of 0 is fully transparent, so tapped rows show no highlight.
        this.listView.setSelector(new ColorDrawable(0));
        this.refreshListView.setRefreshEnabled(true);
        this.refreshListView.setOnPullDownListener(new MyPullDownListener());
        // loadData is private and only called from MyPullDownListener, so no request is sent here
        // directly.
        this.refreshListView.setRefreshing();
        this.adapter = new GroupInviteFromNearbyAdapter(this.context, this.follows);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new MyOnItemClickListener());
    }

    /**
     * The result arrives later in httpResponse. When hasMore is false and page is above 1, the
     * increment made by onLoadMore is undone and a toast is shown. For example, page 5 drops back
     * to 4, so the offset never moves past the last loaded page.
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

            // the request takes a start offset, not a page number
            int pagenum = this.pageSize * (this.page - 1);
            // Example: page 3 with pageSize 10 gives offset 10 * 2 = 20. Coordinates are read from
            // BluedPreferences on each request, so a refresh uses the latest stored location.
            CommonHttpUtils.findUserList(this.context, httpResponse, "distance",
                    BluedPreferences.getLongitude(),
                    BluedPreferences.getLatitude(),
                    "", "", "", "", "", "", "",
                    "", "", "", "",
                    pagenum + "", this.pageSize
                            + "", "", "", this.fragmentActive);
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
            // Setting page to 1 gives offset 0 and makes handleResponse replace the rows instead
            // of appending.
            GroupInviteFromNearbyFragment.this.page = 1;
            GroupInviteFromNearbyFragment.this.loadData(false);
        }

        @Override
        public void onLoadMore() {
            // Raised before the request. If the request brings nothing, handleResponse or
            // onUIFinish lowers it back.
            GroupInviteFromNearbyFragment.this.page += 1;
            GroupInviteFromNearbyFragment.this.loadData(false);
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
            if ((position > 0) && (position <= GroupInviteFromNearbyFragment.this.follows.size())) {
                String uid = null;
                // An empty uid is passed on as null, while name, avatar and badge are taken from
                // the row as they are.
                if (!StringDealwith.isNullOrEmpty(GroupInviteFromNearbyFragment.this.follows.get(position - 1)
                        .getUid())) {
                    uid = GroupInviteFromNearbyFragment.this.follows
                            .get(position - 1).getUid();
                }
                // The event is recorded before the profile is opened, on every valid tap.
                DataCollectManager.getInstance().recordEvent("UP",
                        System.currentTimeMillis(), "IG");
                UserInfoFragment.startWithBadge(GroupInviteFromNearbyFragment.this.context, uid,
                        GroupInviteFromNearbyFragment.this.follows
                                .get(position - 1).getName(),
                        GroupInviteFromNearbyFragment.this.follows
                                .get(position - 1).getAvatar(),
                        GroupInviteFromNearbyFragment.this.follows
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
    public BluedUIHttpResponse httpResponse = new BluedUIHttpResponse<BluedEntityA<BluedMyNearbyLists>>(this.fragmentActive) {
        // True once onUIUpdate has run for the current request; onUIFinish reads it and then
        // clears it.
        private boolean uiUpdated;

        @Override
        protected void onUIUpdate(BluedEntityA<BluedMyNearbyLists> entity) {
            this.uiUpdated = true;
            handleResponse(entity);
        }

        protected void handleResponse(
                BluedEntityA<BluedMyNearbyLists> result) {
            if (result.hasData()) {
                // The server's hasMore drives both the flag loadData checks and the load-more
                // footer.
                if (result.hasMore()) {
                    GroupInviteFromNearbyFragment.this.hasMore = true;
                    GroupInviteFromNearbyFragment.this.refreshListView.showAutoLoadMore();
                } else {
                    GroupInviteFromNearbyFragment.this.hasMore = false;
                    GroupInviteFromNearbyFragment.this.refreshListView.hideAutoLoadMore();
                }
                // On page 1 the old rows are cleared first, so a refresh replaces the list; later
                // pages append.
                if (GroupInviteFromNearbyFragment.this.page == 1) {
                    GroupInviteFromNearbyFragment.this.follows.clear();
                }
                GroupInviteFromNearbyFragment.this.follows.addAll(result.data);
                GroupInviteFromNearbyFragment.this.adapter.notifyDataSetChanged();
            } else {
                // Empty page 1 empties the list. An empty later page moves page back so the next
                // load-more asks for the same offset. Example: page 4 (offset 30) comes back empty
                // and page becomes 3. onUIFinish then sees uiUpdated true and keeps it at 3.
                if (GroupInviteFromNearbyFragment.this.page == 1) {
                    GroupInviteFromNearbyFragment.this.follows.clear();
                    GroupInviteFromNearbyFragment.this.adapter.notifyDataSetChanged();
                }
                if (GroupInviteFromNearbyFragment.this.page != 1) {
                    GroupInviteFromNearbyFragment.this.page--;
                }
                GroupInviteFromNearbyFragment.this.refreshListView.hideAutoLoadMore();
                // The list stays visible so it can still be pulled to refresh; this fragment has no
                // empty-state layout to show.
                if (GroupInviteFromNearbyFragment.this.follows.size() == 0) {
                    GroupInviteFromNearbyFragment.this.refreshListView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected void onUIFinish() {
            // Both indicators are stopped because the same response handles refreshes and
            // load-more requests alike.
            GroupInviteFromNearbyFragment.this.refreshListView.onRefreshComplete();
            GroupInviteFromNearbyFragment.this.refreshListView.onLoadMoreComplete();
            // A request that ended without an update undoes the load-more increment.
            if (!this.uiUpdated && GroupInviteFromNearbyFragment.this.page != 1) {
                GroupInviteFromNearbyFragment.this.page--;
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
