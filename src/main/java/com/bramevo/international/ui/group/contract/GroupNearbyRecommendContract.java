/*
 * Defines the view and presenter pair for the nearby-groups screen, where the presenter loads
 * recommended groups and sends join requests carrying a message, and the view toggles a loading
 * indicator.
 */
package com.bramevo.international.ui.group.contract;

import com.bramevo.android.similarity.mvp.BasePresenter;
import com.bramevo.android.similarity.mvp.BaseView;

/**
 * 附近群组页面
 */
public class GroupNearbyRecommendContract {

    public interface View extends BaseView<Presenter> {
        void showLoading();
        void hideLoading();
    }

    public interface Presenter extends BasePresenter {
        //加载推荐群组
        void loadRecommendGroups();
        //加群申请
        void applyToGroup(String groupId, String msg);
    }
}
