/*
 * Declares the view and presenter contract for a nearby-users screen. The presenter is asked to
 * loadAds and loadUsers, and it answers through the View's show methods, loading indicators, empty
 * and status views and refreshComplete.
 */
package com.bramevo.international.ui.find.contact;

import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.similarity.mvp.BasePresenter;
import com.bramevo.android.similarity.mvp.BaseView;
import com.bramevo.international.ui.find.model.BluedAds;
import com.bramevo.international.ui.find.model.DistanceNearbyUser;

import java.util.List;

public class DistanceContact {

    /**
     * Besides the display callbacks, the view supplies the IRequestHost that requests are tied to.
     */
    public interface View extends BaseView<Presenter> {

        void showAds(List<BluedAds> adsList, boolean hasMore);

        void showNearbyUsers(List<DistanceNearbyUser> users, List<DistanceNearbyUser> tallUsers,
                             List<DistanceNearbyUser> slimUsers, boolean hasMore);

        void showLoading(boolean showText);

        void hideLoading();

        void showEmptyView();

        void showStatus(int status);

        void refreshComplete();

        IRequestHost getRequestHost();
    }

    public interface Presenter extends BasePresenter {

        void loadAds();

        /**
         * The caller passes the isRefresh flag. Results come back through showNearbyUsers as three
         * separate user lists plus a hasMore flag.
         */
        void loadUsers(boolean isRefresh);
    }
}
