package com.bramevo.international.ui.setting.presenter;

import android.content.Context;

import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.setting.contract.AccountBindContract;
import com.bramevo.international.ui.setting.model.AccBindStatus;

/**
 * Links and unlinks a Facebook, Twitter or Google account ("tag_facebook", "tag_twitter",
 * "tag_google") on the backend and reports the outcome to the view as an AccBindStatus.
 */
public class AccountBindPresenter implements AccountBindContract.Presenter {

    private static final int OPE_BIND = 0;
    private static final int OPE_UNBIND = 1;

    private final IRequestHost requestHost;
    private final AccountBindContract.View view;

    /**
     * The context is not needed: replies reach the view through the request host.
     */
    public AccountBindPresenter(Context context, IRequestHost requestHost, AccountBindContract.View view) {
        this.requestHost = requestHost;
        this.view = view;
    }

    /**
     * confirm 1 re-links an account that is already linked to another user.
     */
    @Override
    public void bindAccount(String type, String accessToken, String userId, int confirm, String name3rd) {
        CommonHttpUtils.bindThirdParty(type, accessToken, userId, confirm, name3rd, new BindResponse(OPE_BIND, requestHost), requestHost);
    }

    @Override
    public void unbindAccount(String type) {
        CommonHttpUtils.unbindThirdParty(type, new BindResponse(OPE_UNBIND, requestHost), requestHost);
    }

    /**
     * Turns one bind or unbind reply into an AccBindStatus. The backend codes the view explains
     * in a dialog (403020xx) show no error toast.
     */
    private class BindResponse extends BluedUIHttpResponse {
        private final int operation;
        private boolean succeeded;
        private volatile int errorCode;

        BindResponse(int operation, IRequestHost requestHost) {
            super(requestHost);
            this.operation = operation;
        }

        @Override
        protected void onUIStart() {
            view.showBindingProgress();
        }

        @Override
        protected void onUIUpdate(BluedEntity entity) {
            succeeded = true;
        }

        @Override
        public boolean onHandleError(int errorCode, String message, String content) {
            this.errorCode = errorCode;
            return errorCode >= 40302001 && errorCode <= 40302004;
        }

        @Override
        protected void onUIFinish() {
            if (succeeded) {
                view.showBindStatus(new AccBindStatus(0, operation, 0));
            } else {
                view.showBindStatus(new AccBindStatus(1, operation, errorCode));
            }
        }
    }
}
