/*
 * Base for full-screen user grids with pull-to-refresh: subclasses give the list type, the header
 * title and the binding of loaded users, while this class wires a presenter that loads pages.
 * Pulling down asks the presenter for a fresh load and pulling up asks for the next page, and
 * results come back through showMoreUsers, which ends the refresh indicator and hands the data to
 * bindUsers. It also listens for position events on a shared event bus and passes them to
 * onPositionChanged. The view is inflated once per instance, and the other setup runs in
 * onActivityCreated.
 */
package com.bramevo.international.ui.find.fragment;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.android.similarity.view.pulltorefresh.PullToRefreshBase;
import com.bramevo.android.similarity.view.pulltorefresh.PullToRefreshRecyclerView;
import com.bramevo.international.R;
import com.bramevo.international.ui.find.contact.DistanceMoreUserContact;
import com.bramevo.international.ui.find.model.DistanceMoreUser;
import com.bramevo.international.ui.find.presenter.DistanceMoreUserPresenter;
import com.bramevo.international.ui.user.view.SlideResultListener;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.ReceiverAction;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.List;

public abstract class DistanceBaseFragment<VH extends RecyclerView.ViewHolder> extends BaseFragment implements View.OnClickListener,
        DistanceMoreUserContact.View, SlideResultListener {
    protected PullToRefreshRecyclerView refreshList;

    private View rootView;
    private RecyclerView recyclerView;
    private TextView centerTitle;
    private ImageView leftButton;
    private TextView leftText;
    /**
     * Gap in pixels, 3dp converted on each onActivityCreated; it stays 0 until then.
     */
    protected int spacing = 0;
    protected DistanceMoreUserContact.Presenter presenter;
    private int itemWidth;
    private boolean positionObserved;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and reused; on reuse it is detached from its old
        // container, since a View can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_distance_base_layout, null);
            refreshList = (PullToRefreshRecyclerView)rootView.findViewById(R.id.fragment_live_anchor_list);
            recyclerView = refreshList.getRefreshableView();
            centerTitle = rootView.findViewById(R.id.ctt_center);
            leftButton = rootView.findViewById(R.id.ctt_left);
            leftText = rootView.findViewById(R.id.ctt_left_1);
            // The right title button is hidden, and no click listener is set on it here.
            rootView.findViewById(R.id.ctt_right).setVisibility(View.GONE);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        spacing = DensityUtils.dip2px(getContext(), 3f);
        presenter = new DistanceMoreUserPresenter(getContext(), this);
        // Three columns share the width left after two gaps; for example, a width of 1080 px with
        // a spacing of 9 px gives (1080 - 18) / 3 = 354.
        itemWidth = (int) Math.ceil((AppInfo.screenWidth - spacing*2) / 3);
        initHeader();
        initPullRefresh();
        initEventBus();
    }

    private void initHeader() {
        centerTitle.setText(getHeaderTitle());
        leftButton.setVisibility(View.GONE);
        leftText.setVisibility(View.VISIBLE);
        leftText.setOnClickListener(this);
    }

    private void initPullRefresh() {
        //下拉刷新
        refreshList.setRefreshEnabled(true);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // true asks for a fresh first page and false for the next page; the same list type
                // picks what is loaded in both cases.
                presenter.loadMoreUsers(getListType(), true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                presenter.loadMoreUsers(getListType(), false);
            }
        });

        // Half a second after setup, the list is put into its refreshing state programmatically.
        refreshList.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshList.setRefreshing();
            }
        }, 500);
    }

     private void initEventBus() {
        // onActivityCreated can run again for the same instance while the cached view is reused,
        // so this guard adds the event-bus observer only once.
        if (positionObserved) {
            return;
        }
        positionObserved = true;
        // The observer is bound to this fragment as its lifecycle owner, so events arrive only
        // while the fragment is active.
        LiveEventBus.get()
                .with(ReceiverAction.positionExtra, Integer.class)
                .observe(this, new Observer<Integer>() {
                    @Override
                    public void onChanged(@Nullable Integer position) {
                        LogUtils.errorTagged("DistanceBaseFragment", "position = " + position);
                        onPositionChanged(position);
                    }
                });
    }

    /**
     * Package-private, like the other abstract methods, so every subclass must be in this package.
     */
    abstract String getListType();


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctt_left_1:
                // The back text in the header closes the whole host activity, not just this
                // fragment.
                getActivity().finish();
                break;
            case R.id.ctt_right:
                RecommendUsersFragment.startFromWhere(getContext(), 1);
                break;
        }
    }


    @Override
    public IRequestHost getRequestHost() {
        return fragmentActive;
    }

    @Override
    public void showMoreUsers(List<DistanceMoreUser> data, boolean refresh) {
        // The indicator is stopped first, so it ends for both pull directions before the subclass
        // binds the data, where refresh tells it whether to replace the list or add to it.
        refreshList.onRefreshComplete();
        bindUsers(data, refresh);
    }

    @Override
    public void hideLoading() {

    }

    public void onLoadResult(int resultType) {

    }

    /**
     * The list follows the profile pager through positionExtra (onPositionChanged), so the row
     * reported here needs nothing more.
     */
    @Override
    public void onSlideResult(int position) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    abstract void bindUsers(List<DistanceMoreUser> data, boolean isRefresh);

    abstract String getHeaderTitle();

    /**
     * No-op by default; subclasses override it to follow the position sent on the positionExtra
     * event.
     */
    public void onPositionChanged(int position) {
    }
}
