/*
 * Declares the view and presenter interfaces for a private photo access list; the view adds
 * nothing beyond BaseView, and loading takes two boolean flags and a request host.
 */
package com.bramevo.international.ui.setting.contract;

import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.similarity.mvp.BasePresenter;
import com.bramevo.android.similarity.mvp.BaseView;

public class PrivatePhotoAccessListContract {

    public interface View extends BaseView<PrivatePhotoAccessListContract.Presenter> {


    }

    public interface Presenter extends BasePresenter {

        void loadAccessList(boolean isPull, boolean isLocalData, IRequestHost requestHost);

    }
}
