package com.bramevo.international.ui.setting.presenter;

import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.ui.user.model.UserInfoEntity;

class WealthDetailPresenter$1 extends BluedUIHttpResponse<BluedEntityA<UserInfoEntity>> {
    WealthDetailPresenter presenter;

    @Override
    protected void onUIUpdate(BluedEntityA<UserInfoEntity> entity) {
        handleUserInfo((BluedEntityA) entity);
    }

    @Override
    public void onSuccess(String result) {
        super.onSuccess(result);
    }

    protected void handleUserInfo(BluedEntityA<UserInfoEntity> bluedEntityA) {
        // Only the first entry of data is shown; an empty list leaves the view unchanged.
        if (bluedEntityA != null && bluedEntityA.data.size() > 0) {
            UserInfoEntity entity = bluedEntityA.data.get(0);
            presenter.view.showUserInfo(entity);
        }
    }
}
