/*
 * Contract between a view that lists DistanceMoreUser entries and its presenter. loadMoreUsers
 * takes a gender string and a refresh flag, results return through showMoreUsers with a hasMore
 * flag, and showLoading and hideLoading drive the loading indicator.
 */
package com.bramevo.international.ui.find.contact;

import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.similarity.mvp.BasePresenter;
import com.bramevo.android.similarity.mvp.BaseView;
import com.bramevo.international.ui.find.model.DistanceMoreUser;

import java.util.List;

public class DistanceMoreUserContact {

    public interface View extends BaseView<Presenter> {

        void showMoreUsers(List<DistanceMoreUser> users, boolean hasMore);

        void showLoading(boolean showText);

        void hideLoading();

        IRequestHost getRequestHost();
    }

    public interface Presenter extends BasePresenter {

        void loadMoreUsers(String gender, boolean isRefresh);
    }
}
