/*
 * Fetches pages of recommended groups of the "new" kind into groupList and posts join requests,
 * driving the fragment's list, adapter and loading views directly. The fragment holds the paging
 * state: loadData reads view.page and view.pageSize when it is called. Each reply clears the list
 * on page 1, appends otherwise, and steps the page back when a later page comes back empty. After
 * each handled reply the fragment's adapter is notified.
 */
package com.bramevo.international.ui.group.presenter;

import android.content.Context;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.group.contract.GroupRecommendListContract;
import com.bramevo.international.ui.group.fragment.GroupRecommendListFragment;
import com.bramevo.international.ui.group.model.GroupRecommendBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the full list of new groups page by page (the fragment's page and pageSize) into
 * groupList, and sends join requests.
 */
public class GroupRecommendListPresenter implements GroupRecommendListContract.Presenter {
    public List<GroupRecommendBean> groupList = new ArrayList<>();

    private Context context;
    private IRequestHost requestHost;
    private GroupRecommendListFragment view;

    public GroupRecommendListPresenter(Context context, IRequestHost requestHost, GroupRecommendListFragment view) {
        this.context = context;
        this.requestHost = requestHost;
        this.view = view;
    }

    public void loadData() {
        CommonHttpUtils.getRecommendGroups(new BluedUIHttpResponse<BluedEntityA<GroupRecommendBean>>(requestHost) {
            @Override
            protected void onUIUpdate(BluedEntityA<GroupRecommendBean> entity) {
                // Page 1 replaces the list; any later page appends to it.
                if (view.page == 1) {
                    groupList.clear();
                }
                if (entity.hasData()) {
                    groupList.addAll(entity.data);
                } else if (view.page > 1) {
                    // An empty later page steps the page number back by one, so an empty page 3
                    // leaves view.page at 2.
                    view.page--;
                }
                view.adapter.notifyDataSetChanged();
                // The reply's hasMore flag decides whether the list keeps offering auto load-more.
                if (entity.hasMore()) {
                    view.pullRefreshListView.showAutoLoadMore();
                } else {
                    view.pullRefreshListView.hideAutoLoadMore();
                }
            }

            @Override
            protected void onUIFinish() {
                // Both completion calls are made, so whichever of refresh or load-more started
                // this request has its indicator ended.
                view.pullRefreshListView.onRefreshComplete();
                view.pullRefreshListView.onLoadMoreComplete();
            }
        }, "new", view.page, view.pageSize, 0, 0, requestHost);
    }

    public void applyJoinGroup(String groupId, String message) {
        // The loading view covers the request from start to finish, and the feedback toast appears
        // once a reply is handled.
        CommonHttpUtils.sendGroupInvite(context, new BluedUIHttpResponse<BluedEntityA<Object>>(requestHost) {
            @Override
            protected void onUIStart() {
                view.showLoading();
            }

            @Override
            protected void onUIUpdate(BluedEntityA<Object> entity) {
                AppMethods.showToast(R.string.group_apply_feedback);
            }

            @Override
            protected void onUIFinish() {
                view.hideLoading();
            }
        }, groupId, message);
    }
}
