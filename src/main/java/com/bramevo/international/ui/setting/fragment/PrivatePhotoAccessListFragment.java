/*
 * Shows one direction of private-photo access as a pull-to-refresh list and lets the user revoke
 * single rows. The pull listener asks the presenter for a fresh load or the next page. The
 * presenter answers through showAccessList, onLoadResult and finishRefresh, which change the
 * fragment-owned list and adapter in place. One automatic refresh is scheduled when the page is
 * both created and visible, whether onCreateView or setUserVisibleHint sees that first. A revoke
 * sends a close request for one user and removes the matching row by uid once a response is
 * parsed.
 */
package com.bramevo.international.ui.setting.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.text.TextUtils;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.setting.adapter.PrivatePhotoAccessListAdapter;
import com.bramevo.international.ui.setting.contract.PrivatePhotoAccessListContract;
import com.bramevo.international.ui.setting.model.PrivateAccessModel;
import com.bramevo.international.ui.setting.presenter.PrivatePhotoAccessListPresenter;
import com.bramevo.international.ui.user.fragment.UserInfoFragment;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.CommonMethod;

import java.util.ArrayList;
import java.util.List;

public class PrivatePhotoAccessListFragment extends BaseFragment implements PrivatePhotoAccessListContract.View {
    private View rootView;
    private View emptyView;
    private RenrenPullToRefreshListView listView;
    private PrivatePhotoAccessListContract.Presenter presenter;
    private PrivatePhotoAccessListAdapter adapter;
    private List<PrivateAccessModel> accessList;
    /**
     * Chooses which list the presenter loads and how the adapter renders rows; set through
     * setOutgoing before the view is built, true by default.
     */
    private boolean isOutgoing = true;
    /**
     * Shared by every revoke callback: each request puts a new dialog here in onUIStart and closes
     * it in onUIFinish.
     */
    private Dialog loadingDialog;
    /**
     * Set when a refresh is scheduled and never cleared in this class, so each instance schedules
     * at most one automatic refresh.
     */
    private boolean hasScheduledRefresh = false;
    /**
     * Lets setUserVisibleHint, which can run before any view exists, know whether listView is
     * ready to post to.
     */
    private boolean isViewCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isViewCreated = true;

        // The view is built once and reused when the pager asks for it again, so the presenter,
        // list contents and scheduled refresh survive that.
        if (rootView == null) {
            presenter = new PrivatePhotoAccessListPresenter(this);

            rootView = inflater.inflate(R.layout.fragment_private_photo_access_list, container, false);

            initViews();
            refreshIfVisible();
        }

        // A reused rootView may still sit in its old container, and Android throws when a view
        // that has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initViews() {
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_no_private_photo_users, null);
        // The list shows this view when it is empty, so it has to be on screen.
        ((ViewGroup) rootView).addView(emptyView);

        listView = (RenrenPullToRefreshListView) rootView.findViewById(R.id.private_photo_access_list);
        listView.setOnPullDownListener(new RenrenPullToRefreshListView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                // A pull-down asks for a fresh load (false) and onLoadMore asks for more (true);
                // the current direction and fragmentActive go with every call.
                presenter.loadAccessList(isOutgoing, false, fragmentActive);
            }

            @Override
            public void onLoadMore() {
                presenter.loadAccessList(isOutgoing, true, fragmentActive);
            }
        });
    }

    private void refreshIfVisible() {
        // getUserVisibleHint covers a page that became visible before its view existed, when
        // setUserVisibleHint could not yet schedule.
        if (getUserVisibleHint() && !hasScheduledRefresh) {
            scheduleRefresh();
        }
    }

    // schedule a refresh for the current tab
    private void scheduleRefresh() {
        hasScheduledRefresh = true;

        // Posting on the list view runs this on the UI thread half a second later, after the view
        // is attached.
        listView.postDelayed(new Runnable() {

            @Override
            public void run() {
                listView.setRefreshing();
            }
        }, 500);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // only refresh once the view has been created
        if (isViewCreated && isVisibleToUser) {
            if (!hasScheduledRefresh) {
                scheduleRefresh();
            }
        }
    }

    /**
     * Ends the indicator that matches the gesture: the load-more footer for a pull-up, the
     * pull-down header otherwise.
     */
    public void finishRefresh(boolean isPullUp) {
        if (isPullUp) {
            listView.onLoadMoreComplete();
        } else {
            listView.onRefreshComplete();
        }
    }

    /**
     * isSucceed is not read. After a pull-up only the footer is hidden; after a pull-down the old
     * rows are cleared and the list gets the empty view to show when it has no rows.
     */
    public void onLoadResult(boolean isPullUp, boolean isSucceed) {
        if (isPullUp) {
            listView.hideAutoLoadMore();
        }
        else {
            if (this.adapter != null) {
                this.accessList.clear();
                this.adapter.notifyDataSetChanged();
            }
            listView.setEmptyView(emptyView);
        }
    }

    /**
     * A pull-down copies the rows into the fragment-owned list and builds a new adapter over it. A
     * pull-up appends to that list and expects an earlier pull-down to have created both. Example:
     * 20 rows, then a pull-up with 10, gives 30 rows in one adapter.
     */
    public void showAccessList(boolean isPullUp, boolean isLast, List<PrivateAccessModel> accessList) {
        if (!isPullUp) {
            if (this.accessList == null)
                this.accessList = new ArrayList<PrivateAccessModel>();
            else
                this.accessList.clear();
            this.accessList.addAll(accessList);

            adapter = new PrivatePhotoAccessListAdapter(getContext(), isOutgoing, this.accessList);
            adapter.setOnRevokeClickedListener(new PrivatePhotoAccessListAdapter.OnRevokeClickedListener() {
                @Override
                public void onRevokeClicked(int position, PrivateAccessModel model) {
                    // The logged-in user's uid identifies the owner of the grant, and model.uid
                    // identifies the user losing access.
                    String uid = UserInfo.getInstance().getLoginResult().getUid();
                    // The row's model is captured at click time; its uid locates the row to remove
                    // when the response arrives.
                    PrivatePhotoRightCallback callback = new PrivatePhotoRightCallback(position);
                    callback.model = model;
                    CommonHttpUtils.updatePrivacyStage(uid, model.uid, "close", (StringHttpResponseHandler) callback, (IRequestHost) fragmentActive);
                }

                @Override
                public void onUserClicked(View v, PrivateAccessModel model) {
                    UserInfoFragment.startByUid(PrivatePhotoAccessListFragment.this.getActivity(), model.uid);
                }
            });
            listView.getRefreshableView().setAdapter(adapter);
        } else {
            this.accessList.addAll(accessList);
            adapter.notifyDataSetChanged();
        }
        // isLast hides the automatic load-more footer so no further page is requested.
        if (isLast) {
            listView.hideAutoLoadMore();
        } else {
            listView.showAutoLoadMore();
        }
    }

    public void setOutgoing(boolean outgoing) {
        isOutgoing = outgoing;
    }

    /**
     * Read by the settings screen to decide whether to offer revoke-all; false before the first
     * load.
     */
    public boolean hasAccessData() {
        return this.accessList != null && this.accessList.size() > 0;
    }

    /**
     * Needs a completed pull-down first, because adapter is only built in showAccessList.
     */
    public void refreshAdapter() {
        adapter.clearAll();
    }

    class PrivatePhotoRightCallback extends BluedUIHttpResponse {
        /**
         * Stays true unless a response reaches handleSuccess, so onUIFinish shows the network
         * error toast for a request that failed or was not parsed.
         */
        boolean showError = true;
        int position;
        PrivateAccessModel model;

        public PrivatePhotoRightCallback(int position) {
            this.position = position;
        }

        @Override
        protected void onUIStart() {
            super.onUIStart();
            loadingDialog = CommonMethod.getLoadingDialog(getActivity());
            CommonMethod.showDialog(loadingDialog);
        }

        @Override
        protected void onUIUpdate(BluedEntity base) {
            BluedEntityA<Object> response = (BluedEntityA<Object>) base;

            handleSuccess(response);
        }

        protected void handleSuccess(BluedEntityA<Object> response) {
            showError = false;
            // Removes only the first row whose uid matches. Searching by uid rather than the saved
            // position still finds the row if rows moved while the request ran.
            for (int i = 0; accessList != null && i < accessList.size(); i++) {
                if (TextUtils.equals(accessList.get(i).uid, model.uid)) {
                    adapter.removeItem(i);
                    break;
                }
            }
        }

        @Override
        protected void onUIFinish() {
            super.onUIFinish();
            if (showError) {
                AppMethods.showToast(R.string.common_net_error);
            }
            // Closed on every finish, whatever the outcome.
            CommonMethod.closeDialog(loadingDialog);
        }
    }
}
