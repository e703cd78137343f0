/*
 * Drives the groups home fragment with two kinds of request to one endpoint, "new" and "nearby".
 * For page 1 it fetches the new groups and stores them in newGroups, then fetches nearby page 1
 * from the first request's onUIFinish. Later pages skip the new-groups request and pass the stored
 * list along again. Joining sends an invite request, with a loading indicator around it and a
 * toast on success.
 */
package com.bramevo.international.ui.group.presenter;

import android.content.Context;
import android.view.View;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.group.contract.GroupNearbyRecommendContract;
import com.bramevo.international.ui.group.fragment.GroupNearbyRecommendFragment;
import com.bramevo.international.ui.group.model.GroupNearbyBean;

import java.util.List;

/**
 * Loads the groups home: on the first page the new groups (for the strip) and then the groups
 * nearby, on later pages only more groups nearby. Paging state lives in the fragment's pageIndex
 * and pageSize.
 */
public class GroupNearbyRecommendPresenter implements GroupNearbyRecommendContract.Presenter {
    private Context context;
    private IRequestHost requestHost;
    private GroupNearbyRecommendFragment view;
    /**
     * Null until a page-1 new-groups response has delivered data. It is handed to showGroups with
     * every page.
     */
    private List<GroupNearbyBean> newGroups;

    public GroupNearbyRecommendPresenter(Context context, IRequestHost requestHost, GroupNearbyRecommendFragment view) {
        this.context = context;
        this.requestHost = requestHost;
        this.view = view;
    }

    @Override
    public void loadRecommendGroups() {
        // pageIndex belongs to the fragment. Page 1 acts as a refresh that reloads the new groups
        // too.
        if (view.pageIndex == 1) {
            CommonHttpUtils.getRecommendGroups(new BluedUIHttpResponse<BluedEntityA<GroupNearbyBean>>(requestHost) {
                @Override
                protected void onUIUpdate(BluedEntityA<GroupNearbyBean> entity) {
                    newGroups = entity.data;
                }

                @Override
                protected void onUIFinish() {
                    // Chaining this request, rather than sending it in parallel, means newGroups
                    // is already set when showGroups runs for page 1.
                    loadNearbyGroups(1);
                }
            }, "new", 1, view.pageSize, 0, 0, requestHost);
        } else {
            loadNearbyGroups(view.pageIndex);
        }
    }

    private void loadNearbyGroups(final int page) {
        CommonHttpUtils.getRecommendGroups(new BluedUIHttpResponse<BluedEntityA<GroupNearbyBean>>(requestHost) {
            @Override
            protected void onUIUpdate(BluedEntityA<GroupNearbyBean> entity) {
                // An empty later page is not counted, so the next load asks for it again.
                if (!entity.hasData() && page > 1) {
                    // For example, if page 3 comes back empty, pageIndex drops to 2, while page
                    // still holds 3 for the call below.
                    view.pageIndex--;
                }
                // The last argument is true only for page 1.
                view.showGroups(entity.data, newGroups, page == 1);
                // hasMore alone decides whether auto load-more stays on after this page.
                if (entity.hasMore()) {
                    view.refreshListView.showAutoLoadMore();
                } else {
                    view.refreshListView.hideAutoLoadMore();
                }
            }

            @Override
            protected void onUIFinish() {
                // Both refresh and load-more are marked complete whichever of them started this
                // load, and the progress bar is hidden.
                view.progressBar.setVisibility(View.GONE);
                view.refreshListView.onRefreshComplete();
                view.refreshListView.onLoadMoreComplete();
            }
        }, "nearby", page, view.pageSize, 0, 0, requestHost);
    }

    @Override
    public void applyToGroup(String groupId, String msg) {
        CommonHttpUtils.sendGroupInvite(context, new BluedUIHttpResponse<BluedEntityA<Object>>(requestHost) {
            @Override
            protected void onUIStart() {
                view.showLoading();
            }

            @Override
            protected void onUIUpdate(BluedEntityA<Object> entity) {
                // The toast shows only on a successful update; failures are left to the response's
                // default handling.
                AppMethods.showToast(R.string.group_apply_feedback);
            }

            @Override
            protected void onUIFinish() {
                view.hideLoading();
            }
        }, groupId, msg);
    }
}
