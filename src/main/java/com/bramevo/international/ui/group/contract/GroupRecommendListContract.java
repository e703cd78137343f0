/*
 * Pairs a loading-only view with a presenter that declares nothing beyond BasePresenter, for the
 * recommended group list.
 */
package com.bramevo.international.ui.group.contract;

import com.bramevo.android.similarity.mvp.BasePresenter;
import com.bramevo.android.similarity.mvp.BaseView;

/**
 * 推荐群组列表
 */
public class GroupRecommendListContract {

    public interface View extends BaseView<Presenter> {
        void showLoading();
        void hideLoading();
    }

    public interface Presenter extends BasePresenter {

    }
}
