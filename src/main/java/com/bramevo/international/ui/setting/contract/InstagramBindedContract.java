/*
 * Declares the view and presenter interfaces for a screen showing an already bound Instagram
 * account, covering unbinding and whether a binding tip is visible.
 */
package com.bramevo.international.ui.setting.contract;

import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.similarity.mvp.BasePresenter;
import com.bramevo.android.similarity.mvp.BaseView;

public class InstagramBindedContract {

    public interface View extends BaseView<Presenter> {

        /**
         * 显示加载框
         */
        void showLoading();

        /**
         * 隐藏加载框
         */
        void hideLoading();

        /**
         * Besides loading and the unbind dialog, the view hands out its IRequestHost and reports
         * whether the binding tip is currently visible.
         */
        IRequestHost getRequestHost();

        void showUnbindDialog();

        boolean isBindingVisible();
    }

    public interface Presenter extends BasePresenter {

        /**
         * 取消三方授权绑定
         */
        void unbindInstagram();

        /**
         * 更新Ins绑定开启提示的可见状态
         *
         * @param isBindingVisible
         */
        void updateTipsVisibility(boolean isBindingVisible);
    }
}
