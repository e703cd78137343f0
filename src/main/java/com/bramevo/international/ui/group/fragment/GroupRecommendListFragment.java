/*
 * Shows a paged, pull-to-refresh list of recommended groups under a title bar whose left button
 * closes the screen and whose right button opens group search. Loading and joining go through
 * GroupRecommendListPresenter, which owns groupList; the adapter is built on that same list. The
 * fragment implements the contract View so the presenter can show and hide the loading dialog. The
 * pull-down listener sets page before each presenter.loadData call. Tapping a row opens that
 * group's info page, and the public showGroupDialog collects a join message and passes it to the
 * presenter.
 */
package com.bramevo.international.ui.group.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.customview.IconfontTextView;
import com.bramevo.international.ui.group.GroupInfoFragment;
import com.bramevo.international.ui.group.GroupSearchFragment;
import com.bramevo.international.ui.group.GroupUtils;
import com.bramevo.international.ui.group.adapter.GroupRecommendListMoreAdapter;
import com.bramevo.international.ui.group.contract.GroupRecommendListContract;
import com.bramevo.international.ui.group.model.GroupRecommendBean;
import com.bramevo.international.ui.group.presenter.GroupRecommendListPresenter;
import com.bramevo.international.utils.CommonMethod;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class GroupRecommendListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, GroupRecommendListContract.View {

    /**
     * Inflated once and kept, so the list and presenter survive when the fragment's view is
     * rebuilt.
     */
    private View rootView;
    private LayoutInflater inflater;
    private Context context;
    private IconfontTextView leftButton, rightButton;
    private TextView titleView;

    private ListView listView;
    public GroupRecommendListMoreAdapter adapter;

    /**
     * 页数，起始页为：1
     */
    public int page = 1;
    public int pageSize = 10;
    public int totalCount = 0;
    public int selectedIndex = 0;
    private int pendingFlag = 0;
    public RenrenPullToRefreshListView pullRefreshListView;

    /**
     * Single progress dialog, toggled through the contract's showLoading and hideLoading.
     */
    private Dialog loadingDialog;
    /**
     * Built on the first showGroupDialog call and re-shown afterwards; its submit listener reads
     * targetGroupId at the moment of submit.
     */
    private AlertDialog submitDialog;
    /**
     * Character limit passed to the join-request dialog's message input.
     */
    private int inputMaxLength = 90;
    /**
     * Group the next submitted join message goes to; 0 means none, and a submit then sends
     * nothing.
     */
    private int targetGroupId = 0;
    private GroupRecommendListPresenter presenter;

    /**
     * Opens this fragment inside TerminalActivity with the given bundle.
     */
    public static void launch(Context context, Bundle bundle) {
        TerminalActivity.showFragment(context, GroupRecommendListFragment.class, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the view, wires the title bar and list, and creates the
        // presenter. Later calls reuse rootView, detaching it from its old parent first, because
        // Android rejects adding a view that already has a parent.
        if (rootView == null) {
            // ADJUST_RESIZE shrinks the activity window when the soft keyboard opens, instead of
            // panning it.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            context = getActivity();
            this.inflater = LayoutInflater.from(context);
            rootView = this.inflater.inflate(R.layout.group_recommend_list, null);

            // The presenter must exist before setupAdapter, which binds the adapter to
            // presenter.groupList; the adapter then shows whatever the presenter puts in that
            // list.
            presenter = new GroupRecommendListPresenter(context, fragmentActive, this);

            initTitleBar();
            initListView();
            setupAdapter();

        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    private void initTitleBar() {
        leftButton = (IconfontTextView) rootView.findViewById(R.id.ctt_left);
        leftButton.setOnClickListener(this);
        rightButton = (IconfontTextView) rootView.findViewById(R.id.ctt_right);
        // The right button shows the search icon glyph, and onClick opens GroupSearchFragment from
        // it.
        rightButton.setText(R.string.icon_search_user);
        rightButton.setTextSize(17);
        rightButton.setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(R.id.ctt_center);
        titleView.setText(R.string.group_new_groups);
    }

    private void initListView() {
        loadingDialog = CommonMethod.getLoadingDialog(context);
        pullRefreshListView = (RenrenPullToRefreshListView) rootView.findViewById(R.id.lv_group_pull_refresh);
        pullRefreshListView.setOnPullDownListener(new MyPullDownListener());
        listView = pullRefreshListView.getRefreshableView();
        listView.setOnItemClickListener(this);
    }

    private void setupAdapter() {
        adapter = new GroupRecommendListMoreAdapter(context, this, presenter.groupList);
        listView.setAdapter(adapter);
        // Posted with a 100 ms delay, so setRefreshing runs after onCreateView has returned and
        // the list is in place. This puts the list into its refreshing state on first open.
        pullRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefreshListView.setRefreshing();
            }
        }, 100);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ctt_left:
                getActivity().finish();
                break;
            case R.id.ctt_right:
                GroupSearchFragment.show(context);
                break;
        }
    }

    @Override
    public void showLoading() {
        CommonMethod.showDialog(loadingDialog);
    }

    @Override
    public void hideLoading() {
        CommonMethod.closeDialog(loadingDialog);
    }

    /**
     * Records the target first, then either builds the dialog once or re-shows the existing one.
     * Because the listener reads the field rather than the argument, a reused dialog submits for
     * the latest group: calling with 42 and then 57 and then submitting sends the message for 57.
     */
    public void showGroupDialog(int targetGroupId) {
        this.targetGroupId = targetGroupId;
        if (submitDialog == null) {
            submitDialog = GroupUtils.getInstance().createNearbyRequestDialog(context, inputMaxLength, new GroupUtils.GroupDialogSubmitListener() {
                @Override
                public void onSubmit(String message) {
                    if (GroupRecommendListFragment.this.targetGroupId != 0) {
                        presenter.applyJoinGroup("" + GroupRecommendListFragment.this.targetGroupId, message);
                    }
                }
            });
        } else {
            submitDialog.show();
            VdsAgent.showDialog((Dialog) submitDialog);
        }
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // List positions run one ahead of groupList indexes, so position 1 maps to
        // groupList.get(0).
        GroupRecommendBean bean = presenter.groupList.get(position - 1);
        if (bean != null) {
            Bundle bundle = new Bundle();
            bundle.putString("gid", "" + bean.groups_gid);
            // Tags the opened info page as reached from this recommended-more list.
            bundle.putString(GroupInfoFragment.fromTagTrackKey, GroupInfoFragment.fromTagTrackRecommendMoreKey);
            TerminalActivity.showFragment(context, GroupInfoFragment.class, bundle);
        }
    }

    /**
     * Each callback changes page before asking the presenter to load, because loadData takes no
     * arguments. After a pull-down refresh page is 1, and successive load-more gestures make it 2,
     * then 3, and so on.
     */
    class MyPullDownListener implements RenrenPullToRefreshListView.OnPullDownListener {
        @Override
        public void onRefresh() {
            page = 1;
            presenter.loadData();
        }

        @Override
        public void onLoadMore() {
            page++;
            presenter.loadData();
        }
    }

}
