/*
 * Holds a view and two static HTTP response handlers that report back to it through their
 * presenter field: one shows the first user record from a reply, and the other sets the loading
 * indicator when a request ends. Each handler's presenter field must be assigned before its
 * callbacks run, or the view lookup throws a NullPointerException. detachView does nothing, so the
 * view reference is kept.
 */
package com.bramevo.international.ui.setting.presenter;

import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.ui.setting.contract.WealthDetailContact;
import com.bramevo.international.ui.user.model.UserInfoEntity;
import org.apache.http.entity.BasicHttpEntity;

public class WealthDetailPresenter implements WealthDetailContact.Presenter {
    WealthDetailContact.View view;

    @Override
    public void detachView() {
    }

    static class UserInfoResponse extends BluedUIHttpResponse<BluedEntityA<UserInfoEntity>> {
        WealthDetailPresenter presenter;

        @Override
        protected void onUIUpdate(BluedEntityA<UserInfoEntity> entity) {
            handleUserInfo((BluedEntityA) entity);
        }

        @Override
        public void onSuccess(String result) {
            super.onSuccess(result);
        }

        /**
         * Shows only the first entry of the reply's data list; a null reply or an empty list
         * leaves the view untouched, so a reply carrying three users shows just data.get(0).
         */
        protected void handleUserInfo(BluedEntityA<UserInfoEntity> bluedEntityA) {
            if (bluedEntityA != null && bluedEntityA.data.size() > 0) {
                UserInfoEntity entity = bluedEntityA.data.get(0);
                presenter.view.showUserInfo(entity);
            }
        }
    }

    static class LoadingStateResponse extends BluedUIHttpResponse {
        WealthDetailPresenter presenter;
        private boolean succeeded = false;

        @Override
        protected void onUIUpdate(BluedEntity entity) {
            this.onDataReceived((BluedEntityA) entity);
        }

        protected void onDataReceived(BluedEntityA<BasicHttpEntity> bluedEntityA) {
            this.succeeded = false;
        }

        @Override
        protected void onUIFinish() {
            super.onUIFinish();
            // Runs after the update callback, so the flag passed here is whatever onDataReceived
            // left; onDataReceived stores false, the same as the starting value.
            presenter.view.setLoadingVisible(this.succeeded);
        }
    }
}
