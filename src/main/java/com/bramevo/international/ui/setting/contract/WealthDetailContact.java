/*
 * Declares the view and presenter interfaces for a wealth detail screen: the view toggles loading
 * and shows a UserInfoEntity, while the presenter adds nothing beyond BasePresenter.
 */
package com.bramevo.international.ui.setting.contract;

import com.bramevo.android.similarity.mvp.BasePresenter;
import com.bramevo.android.similarity.mvp.BaseView;
import com.bramevo.international.ui.user.model.UserInfoEntity;

public class WealthDetailContact {

    public interface View extends BaseView<Presenter> {

        /**
         * 是否显示Loading状态
         *
         * @param visiable
         */
        void setLoadingVisible(boolean visiable);

        void showUserInfo(UserInfoEntity userInfoEntity);
    }

    public interface Presenter extends BasePresenter {

    }
}
