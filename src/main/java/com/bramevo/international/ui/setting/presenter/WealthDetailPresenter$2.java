package com.bramevo.international.ui.setting.presenter;

import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;

import org.apache.http.entity.BasicHttpEntity;

class WealthDetailPresenter$2 extends BluedUIHttpResponse {
    WealthDetailPresenter presenter;
    private boolean succeeded = false;

    /**
     * The entity is cast without a check, so the response must parse to a BluedEntityA.
     */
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
        presenter.view.setLoadingVisible(this.succeeded);
    }
}
