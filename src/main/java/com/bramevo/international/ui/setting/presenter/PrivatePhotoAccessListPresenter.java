package com.bramevo.international.ui.setting.presenter;

import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.setting.contract.PrivatePhotoAccessListContract;
import com.bramevo.international.ui.setting.fragment.PrivatePhotoAccessListFragment;
import com.bramevo.international.ui.setting.model.PrivateAccessModel;
import com.bramevo.international.user.UserInfo;

/**
 * Loads one private photo access list page by page: the users the login user shares with
 * (outgoing) or the users who share with the login user.
 */
public class PrivatePhotoAccessListPresenter implements PrivatePhotoAccessListContract.Presenter {

    private static final int PAGE_SIZE = 20;

    private final PrivatePhotoAccessListFragment view;
    /**
     * The last page shown; a refresh starts again at 1.
     */
    private int page;

    public PrivatePhotoAccessListPresenter(PrivatePhotoAccessListFragment view) {
        this.view = view;
    }

    /**
     * isMore false reloads the first page, true asks for the next one.
     */
    @Override
    public void loadAccessList(boolean isOutgoing, final boolean isMore, IRequestHost requestHost) {
        final int requestPage = isMore ? page + 1 : 1;
        String uid = UserInfo.getInstance().getLoginResult().getUid();
        CommonHttpUtils.getPrivacySharing(isOutgoing, uid, requestPage, PAGE_SIZE, new BluedUIHttpResponse<BluedEntityA<PrivateAccessModel>>(requestHost) {
            @Override
            protected void onUIUpdate(BluedEntityA<PrivateAccessModel> entity) {
                if (entity.hasData()) {
                    page = requestPage;
                    view.showAccessList(isMore, !entity.hasMore(), entity.data);
                } else {
                    view.onLoadResult(isMore, true);
                }
            }

            @Override
            protected void onUIFinish() {
                view.finishRefresh(isMore);
            }
        }, requestHost);
    }
}
