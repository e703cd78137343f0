/*
 * Builds the group discovery tab: a pull-to-refresh list of nearby and popular groups below a
 * header holding search, create, my-groups and eight category shortcuts. Once PreloadFragment
 * hands over the parent view, onInitViews creates the presenter and inflates the main layout. It
 * builds the header before the list, which adds it as a header view, and then asks the presenter
 * for recommended groups. Results reach the list through showGroups, and pull gestures reset or
 * advance pageIndex before reloading. A tap on the home "find" tab scrolls to the top and starts a
 * refresh. showJoinDialog collects a join message and sends the stored group type to applyToGroup.
 */
package com.bramevo.international.ui.group.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.activity.PreloadFragment;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.ui.find.fragment.D_FindFragment;
import com.bramevo.international.ui.group.GroupSearchFragment;
import com.bramevo.international.ui.group.GroupUtils;
import com.bramevo.international.ui.group.MyGroupListsFragment;
import com.bramevo.international.ui.group.adapter.GroupFindListAdapter;
import com.bramevo.international.ui.group.contract.GroupNearbyRecommendContract;
import com.bramevo.international.ui.group.model.GroupNearbyBean;
import com.bramevo.international.ui.group.presenter.GroupNearbyRecommendPresenter;
import com.bramevo.international.ui.home.HomeTabClick;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.CommonMethod;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

/**
 * 附近群组
 */
public class GroupNearbyRecommendFragment extends PreloadFragment implements View.OnClickListener, GroupNearbyRecommendContract.View
        ,HomeTabClick.TabClickListener {

    private GroupNearbyRecommendContract.Presenter presenter;
    private Context activity;
    private View headView;
    /**
     * Receives this fragment at construction; showGroups pushes both the nearby and popular lists
     * into it.
     */
    public GroupFindListAdapter adapter;
    private ListView listView;
    public RenrenPullToRefreshListView refreshListView;
    public ProgressBar progressBar;
    /**
     * Starts at 1. A pull to refresh resets it to 1 and each load-more adds one, so two load-mores
     * after a refresh give 3. The presenter call itself takes no page argument.
     */
    public int pageIndex = 1; // 请求列表的页码
    public int pageSize = 10;//请求列表的页码大小
    private LayoutInflater inflater;

    private LinearLayout searchRoot;//搜索群组

    private LinearLayout createRoot;//创建群组

    private LinearLayout myRoot;//我的群组

    //群组的分类
    private LinearLayout socialItem,gymItem,foodItem,fashionItem,gameItem,filmItem,careerItem,othersItem;

    private AlertDialog submitDialog;
    private int offset = 0;
    private int dialogMaxLength = 90;//填写入群申请时可以填写的最大字数
    private Dialog loadingDialog;
    /**
     * Written by showJoinDialog and read when the dialog is submitted; a value of 0 sends no
     * application.
     */
    private int selectedGroupType = 0;//申请加入的群组

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // onInitViews uses activity for the presenter, the inflater and the loading dialog, so it
        // is captured here first.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onInitViews(View parentView) {
        // Later lookups such as the progress bar and the list go through rootView, so it is
        // assigned first.
        this.rootView = parentView;
        presenter = new GroupNearbyRecommendPresenter(activity, fragmentActive, this);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        inflater = LayoutInflater.from(activity);

        View mainView = inflater.inflate(R.layout.group_nearby_recommend_main, null);

        ((ViewGroup)rootView).addView(mainView);

        // The header must exist before initListView, which adds it to the list before calling
        // setAdapter.
        initHeadView();
        initListView();

        loadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //可见时注册标签点击监听
        if(isVisibleToUser) {
            // Registered each time the tab becomes visible and removed in onDestroy. onTabClick
            // reacts only to the same "find" tag.
            HomeTabClick.addTabClickListener("find", this, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销标签点击监听
        HomeTabClick.removeTabClickListener("find", this, this);
    }

    private void initListView() {
        loadingDialog = CommonMethod.getLoadingDialog(activity);

        refreshListView = (RenrenPullToRefreshListView) rootView.findViewById(R.id.lv_group_pull_refresh);
        refreshListView.setOnPullDownListener(new MyPullDownListener());
        listView = refreshListView.getRefreshableView();

        listView.addHeaderView(headView);//加载的头部视图
        adapter = new GroupFindListAdapter(activity, GroupNearbyRecommendFragment.this);//把Fragment传过去
        listView.setAdapter(adapter);//加载适配器
    }

    //处理头部视图
    private void initHeadView() {
        headView = inflater.inflate(R.layout.group_nearby_type_headview, null);

        //搜索栏初始化
        searchRoot = (LinearLayout) headView.findViewById(R.id.group_top_search);
        searchRoot.setOnClickListener(new View.OnClickListener() {//搜索视图点击后进入搜索界面
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                GroupSearchFragment.show(activity);
            }
        });

        //创建群组
        createRoot = (LinearLayout) headView.findViewById(R.id.group_create_root);
        createRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The create button is disabled from onCheckStart until onCheckFinish, so further
                // taps are ignored while a permission check is running.
                GroupUtils.getInstance().checkCreatePermission(activity, new GroupUtils.CheckGroupPermissionListener() {
                    @Override
                    public void onCheckStart() {
                        createRoot.setEnabled(false);
                    }

                    @Override
                    public void onCheckFinish() {
                        createRoot.setEnabled(true);
                    }
                });
            }
        });

        //我的群组
        myRoot = (LinearLayout) headView.findViewById(R.id.group_my_root);
        myRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Bundle aBundle = new Bundle();
                aBundle.putString("uid", UserInfo.getInstance().getLoginResult().getUid());//登录用户的uid
                aBundle.putString("fragment_name_key", D_FindFragment.class.getSimpleName());//D_FindFragment
                TerminalActivity.showFragment(GroupNearbyRecommendFragment.this.getActivity(), MyGroupListsFragment.class, aBundle);
            }
        });

        //群组的分类
        //1-社交 2-运动健身 3-美食饮品 4-时尚美妆 5-游戏爱好 6-电影音乐 7-教育求职 0-其他
        socialItem = (LinearLayout) headView.findViewById(R.id.gt_img_social);
        socialItem.setOnClickListener(this);
        gymItem = (LinearLayout) headView.findViewById(R.id.gt_img_gym);
        gymItem.setOnClickListener(this);
        foodItem = (LinearLayout) headView.findViewById(R.id.gt_img_food);
        foodItem.setOnClickListener(this);
        fashionItem = (LinearLayout) headView.findViewById(R.id.gt_img_fashion);
        fashionItem.setOnClickListener(this);
        gameItem = (LinearLayout) headView.findViewById(R.id.gt_img_game);
        gameItem.setOnClickListener(this);
        filmItem = (LinearLayout) headView.findViewById(R.id.gt_img_film);
        filmItem.setOnClickListener(this);
        careerItem = (LinearLayout) headView.findViewById(R.id.gt_img_career);
        careerItem.setOnClickListener(this);
        othersItem = (LinearLayout) headView.findViewById(R.id.gt_img_others);
        othersItem.setOnClickListener(this);
    }

    private void loadData() {
        presenter.loadRecommendGroups();
    }

    /**
     * A first load replaces the data with true and sets the adapter on the list again; later loads
     * pass false to updateData.
     */
    public void showGroups(List<GroupNearbyBean> nearbyGroups, List<GroupNearbyBean> popularGroups, boolean isFirstLoad) {
        if (isFirstLoad) {
            adapter.updateData(nearbyGroups, popularGroups, true);
            listView.setAdapter(adapter);
        } else {
            adapter.updateData(nearbyGroups, popularGroups, false);
        }
    }

    //进入到对应类型的群组列表界面
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Each category tile maps to a fixed type id and its localized name. openGroupType passes
        // both to GroupListMainFromTypeFragment, which uses them as the filter and the title.
        switch (v.getId()) {//1-社交 2-运动健身 3-美食饮品 4-时尚美妆 5-游戏爱好 6-电影音乐 7-教育求职 0-其他
            case R.id.gt_img_social://1
                openGroupType(1,activity.getResources().getString(R.string.group_type_social_meetup));
                break;
            case R.id.gt_img_gym://2
                openGroupType(2,activity.getResources().getString(R.string.group_type_gym_sports));
                break;
            case R.id.gt_img_food://3
                openGroupType(3,activity.getResources().getString(R.string.group_type_food_drink));
                break;
            case R.id.gt_img_fashion://4
                openGroupType(4,activity.getResources().getString(R.string.group_type_fashion_beauty));
                break;
            case R.id.gt_img_game://5
                openGroupType(5,activity.getResources().getString(R.string.group_type_game_hobbies));
                break;
            case R.id.gt_img_film://6
                openGroupType(6,activity.getResources().getString(R.string.group_type_film_music));
                break;
            case R.id.gt_img_career://7
                openGroupType(7,activity.getResources().getString(R.string.group_type_career_industry));
                break;
            case R.id.gt_img_others://0
                openGroupType(0,activity.getResources().getString(R.string.group_type_others));
                break;
            default:
                break;
        }
    }

    //打开具体的某个群组类型的列表界面
    private void openGroupType(int groupType,String groupTypeName) {
        GroupListMainFromTypeFragment.start(activity, groupType, groupTypeName);
    }

    @Override
    public void onTabClick(String tag) {
        if ("find".equals(tag)) {
            resetListPosition();
        }
    }

    @Override
    public void onTabDoubleClick(String tag) {
        // A double tap behaves exactly like a single tap.
        onTabClick(tag);
    }

    class MyPullDownListener implements RenrenPullToRefreshListView.OnPullDownListener {
        @Override
        public void onRefresh() {
            // Refresh restarts from page 1 and load-more moves to the next page; both reload
            // through the same loadRecommendGroups call.
            pageIndex = 1;
            presenter.loadRecommendGroups();
        }
        @Override
        public void onLoadMore() {
            pageIndex++;
            presenter.loadRecommendGroups();
        }
    }

    /**
     * Both views are null until onInitViews runs, so these checks let a tab click arrive before
     * the list exists.
     */
    private void resetListPosition() {
        if (listView != null) {
            // Jumps to the first row, which is the header, then starts the refreshing state.
            listView.setSelection(0);
        }
        if (refreshListView != null)
            refreshListView.setRefreshing();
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
     * groupType is kept in a field rather than captured, because the dialog and its listener are
     * built once and reused; each call changes which type a later submit sends. The first call
     * builds the dialog, and later calls show the cached one.
     */
    public void showJoinDialog(final int groupType) {
        selectedGroupType = groupType;
        if (submitDialog == null) {
            submitDialog = GroupUtils.getInstance().createNearbyRequestDialog(activity, dialogMaxLength, new GroupUtils.GroupDialogSubmitListener() {
                @Override
                public void onSubmit(String msg) {
                    // A type of 0 sends nothing; any other type goes out as a decimal string, so 3
                    // becomes "3".
                    if(selectedGroupType != 0) {
                        presenter.applyToGroup(""+selectedGroupType, msg);
                    }
                }
            });
        } else {
            submitDialog.show();
            VdsAgent.showDialog((Dialog) submitDialog);
        }

    }
}
