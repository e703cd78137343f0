/*
 * Groups the view and presenter interfaces for a user-info screen. The presenter adds nothing to
 * BasePresenter. The view lets a presenter show a page, user data, toasts and loading state, read
 * the launching Bundle and the input text, refresh or close the screen, and reach its list widget.
 */
package com.bramevo.international.ui.user.contract;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.bramevo.android.similarity.mvp.BasePresenter;
import com.bramevo.android.similarity.mvp.BaseView;
import com.bramevo.international.ui.user.model.UserInfoEntity;

public class IUserInfoContract {

    public interface IPresenter extends BasePresenter {

    }

    public interface IView extends BaseView<IPresenter> {

        // 页面内容
        void showPage(int page);

        // 页面展示
        void showUserInfo(final UserInfoEntity entity);

        // 提示语
        void showToast(String content);

        // 拿到传值
        Bundle getIntentBundle();

        // 编辑信息返回后更新数据源
        void updateUserInfo(UserInfoEntity entity);

        // 显示加载
        void showLoading();

        // 编辑内容
        void showUserDetail(UserInfoEntity entity);

        // 隐藏加载
        void hideLoading();

        // 结束界面
        void finishView();

        // 获取输入框内容
        String getInputText();

        // 刷新
        void refreshData();

        /**
         * Gives callers direct access to the view's list widget, the only member here that returns
         * a view object.
         */
        RecyclerView getRecyclerView();
    }

}
