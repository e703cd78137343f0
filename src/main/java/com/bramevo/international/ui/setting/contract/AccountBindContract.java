/*
 * Declares the view and presenter interfaces for binding and unbinding third-party accounts, each
 * typed against the other through BaseView<Presenter>.
 */
package com.bramevo.international.ui.setting.contract;

import com.bramevo.android.similarity.mvp.BasePresenter;
import com.bramevo.android.similarity.mvp.BaseView;
import com.bramevo.international.ui.setting.model.AccBindStatus;

public class AccountBindContract {

    public interface View extends BaseView<Presenter> {
        /**
         * 显示正在授权的状态
         */
        void showBindingProgress();

        /**
         * 隐藏正在授权的状态
         */
        void hideBindingProgress();

        /**
         * 显示授权的状态
         *
         * @param bindStatus
         */
        void showBindStatus(AccBindStatus bindStatus);

    }

    /**
     * Binding takes the full set of sign-in credentials plus an int bind source, while unbinding
     * takes only the client id, so the client id alone selects the account to unbind.
     */
    public interface Presenter extends BasePresenter {

        /**
         * 绑定三方账号
         *
         * @param clientId
         * @param openId
         * @param accessToken
         * @param bindSource
         * @param idToken
         */
        void bindAccount(String clientId, String openId, String accessToken, int bindSource, String idToken);

        /**
         * 解除绑定账号
         *
         * @param clientId
         */
        void unbindAccount(String clientId);
    }
}
