/*
 * Declares the view and presenter interfaces for an Instagram authorization page: the presenter
 * requests an access token or cancels, and the view shows the authorization URL, loading, errors,
 * success and page closing.
 */
package com.bramevo.international.ui.setting.contract;

import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.similarity.mvp.BasePresenter;
import com.bramevo.android.similarity.mvp.BaseView;

public class InstagramOAuthContract {

    public interface View extends BaseView<Presenter> {
        /**
         * 获取授权url
         *
         * @param url
         */
        void showAuthUrl(String url);

        /**
         * 显示加载框
         */
        void showLoading();

        /**
         * 隐藏加载框
         */
        void hideLoading();

        /**
         * 显示错误toast
         *
         * @param errorMsg
         */
        void showError(String errorMsg);

        /**
         * 授权成功回调
         */
        void onAuthSuccess();

        /**
         * 结束授权页面
         */
        void finishPage();

        IRequestHost getRequestHost();
    }

    /**
     * requestAccessToken receives the request host as a parameter, even though the view also
     * exposes one through getRequestHost.
     */
    public interface Presenter extends BasePresenter {

        /**
         * 请求授权
         *
         * @param client_id
         * @param requestHost
         */
        void requestAccessToken(String client_id, IRequestHost requestHost);

        /**
         * 取消授权
         */
        void cancelAuth();
    }
}
