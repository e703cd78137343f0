package com.bramevo.international.ui.setting.presenter;

import com.bramevo.international.ui.setting.contract.WealthDetailContact;

public class WealthDetailPresenter implements WealthDetailContact.Presenter {
    /**
     * The response handlers in this package reach the view through this field.
     */
    WealthDetailContact.View view;

    @Override
    public void detachView() {
    }

}
