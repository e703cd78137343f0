/*
 * Pairs an empty View interface with an empty Presenter interface, adding nothing beyond BaseView
 * and BasePresenter.
 */
package com.bramevo.international.ui.find.contact;

import com.bramevo.android.similarity.mvp.BasePresenter;
import com.bramevo.android.similarity.mvp.BaseView;

public class FlashChatContact {

    public interface View extends BaseView<Presenter> {

    }

    public interface Presenter extends BasePresenter {

    }
}
