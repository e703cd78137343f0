/*
 * Declares the view and presenter interfaces for privacy settings: the presenter loads and saves
 * them, while the view shows loading and sets three toggles for notifications, the private album
 * and profile hiding.
 */
package com.bramevo.international.ui.setting.contract;

import com.bramevo.android.similarity.mvp.BasePresenter;
import com.bramevo.android.similarity.mvp.BaseView;

public class PrivacySettingContract {

    public interface View extends BaseView<PrivacySettingContract.Presenter> {
        /**
         * 显示加载动画
         */
        void showLoading();

        /**
         * 隐藏加载动画
         */
        void hideLoading();

        void setNotifyChecked(boolean isSelected);

        void setPrivateAlbumChecked(boolean isSelected);

        void setProfileHidden(boolean isHidden);
    }

    public interface Presenter extends BasePresenter {
        void loadSettings();

        void saveSettings();
    }
}
