/*
 * Pairs a view that can show or hide an empty-state view with a presenter that adds nothing to
 * BasePresenter.
 */
package com.bramevo.international.ui.msg.contract;

import com.bramevo.android.similarity.mvp.BasePresenter;
import com.bramevo.android.similarity.mvp.BaseView;

public class MsgNotificationAllListContract {
    public interface View extends BaseView<MsgNotificationAllListContract.Presenter> {
        public void showEmptyView();
        public void hideEmptyView();
    }
    public interface Presenter extends BasePresenter {
    }

}
