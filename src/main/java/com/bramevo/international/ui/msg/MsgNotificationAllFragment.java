/*
 * Shows the paged notification list inside the message pager and loads its data through
 * MsgNotificationAllListPresenter, which receives this fragment as its view. onInitViews builds
 * the presenter first and adds the list layout to the base root view. It then registers for
 * refresh requests and binds the adapter to the presenter's models list before the first load.
 * Pull gestures and re-taps of the msg home tab reset or advance pageNum and call the presenter.
 */
package com.bramevo.international.ui.msg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bramevo.android.similarity.activity.PreloadFragment;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.ui.find.observer.MsgNotificationAllDataObserver;
import com.bramevo.international.ui.home.HomeTabClick;
import com.bramevo.international.ui.msg.adapter.MsgNotificationAllAdapter;
import com.bramevo.international.ui.msg.contract.MsgNotificationAllListContract;
import com.bramevo.international.ui.msg.presenter.MsgNotificationAllListPresenter;
import com.bramevo.international.utils.CommonMethod;

public class MsgNotificationAllFragment extends PreloadFragment
        implements MsgNotificationAllDataObserver.MNAInfoDataObserver, HomeTabClick.TabClickListener, MsgNotificationAllListContract.View {

    private String tag = MsgNotificationAllFragment.class.getSimpleName();

    private Context context;
    private Dialog loadingDialog;

    private LayoutInflater inflater;

    public RenrenPullToRefreshListView refreshListView;
    private ListView listView;
    public MsgNotificationAllAdapter listAdapter;

    public MsgNotificationAllListPresenter listPresenter;

    // 网络传输 数据
    public int pageNum = 1;
    public int pageSize = 20;
    public ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onInitViews(View rootView) {
        this.rootView = rootView;
        // The presenter must exist before initAdapter, which hands listPresenter.models to the
        // adapter.
        listPresenter = new MsgNotificationAllListPresenter(context, fragmentActive, this);
        progressBar = (ProgressBar) this.rootView.findViewById(R.id.progressBar);
        inflater = LayoutInflater.from(context);
        // The notification layout is added as a child of the base class's root view.
        View view = inflater.inflate(R.layout.fragment_msg_notification, null);
        ((ViewGroup) this.rootView).addView(view);
        initViews();
        initAdapter();
    }

    @Override
    public void onDestroy() {
        // Removes both the refresh observer added in initViews and the msg tab click listener
        // added in setUserVisibleHint.
        MsgNotificationAllDataObserver.getInstance().unregisterObserver(this);
        super.onDestroy();
        HomeTabClick.removeTabClickListener("msg", this, this);
    }

    private void initViews() {
        MsgNotificationAllDataObserver.getInstance().registerObserver(this);
        loadingDialog = CommonMethod.getLoadingDialog(context);
        refreshListView = (RenrenPullToRefreshListView) rootView
                .findViewById(R.id.lv_notification_pull_refresh);
        refreshListView.setOnPullDownListener(new MyPullDownListener());
        // Showing the empty layout when there are no rows is left to the pull-to-refresh view.
        refreshListView.setEmptyView(rootView.findViewById(R.id.msg_notification_empty));
        listView = refreshListView.getRefreshableView();
    }

    private void initAdapter() {
        listAdapter = new MsgNotificationAllAdapter(context, this, listPresenter.models);
        listView.setAdapter(listAdapter);
        // First request, made while pageNum is still 1.
        listPresenter.loadMore();
    }

    class MyPullDownListener implements RenrenPullToRefreshListView.OnPullDownListener {
        private MyPullDownListener() {
        }

        @Override
        public void onLoadMore() {
            // Load-more advances pageNum before loading, and pull-down refresh resets it to 1.
            // Example: after two load-mores pageNum is 3, and a refresh brings it back to 1.
            pageNum ++;
            listPresenter.loadMore();
        }

        @Override
        public void onRefresh() {
            pageNum = 1;
            listPresenter.loadMore();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Added each time the page becomes visible and removed only in onDestroy.
            HomeTabClick.addTabClickListener("msg", this, this);
        }
    }

    @Override
    public void onTabClick(String reClickTab) {
        // Only re-taps of the msg tab act; a double tap is handled the same way.
        if ("msg".equals(reClickTab)) {
            resetListPosition();
        }
    }

    @Override
    public void onTabDoubleClick(String reClickTab) {
        onTabClick(reClickTab);
    }

    /**
     * Scrolls to the first row and puts the list into its refreshing state; tab re-taps and
     * onDataRefresh both use it.
     */
    private void resetListPosition() {
        if (listView != null) {
            listView.setSelection(0);
        }

        if (refreshListView != null) {
            refreshListView.setRefreshing();
        }
    }

    @Override
    public void showEmptyView() {
        // Both methods of the contract only show or close the loading dialog.
        CommonMethod.showDialog(loadingDialog);
    }

    @Override
    public void hideEmptyView() {
        CommonMethod.closeDialog(loadingDialog);
    }

    @Override
    public void onDataRefresh() {
        resetListPosition();
    }

}
