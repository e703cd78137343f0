package com.bramevo.international.ui.user;

import com.bramevo.android.core.net.StringHttpResponseHandler;

/**
 * onSuccess casts the response to String, so any other type throws ClassCastException.
 */
class BuriedPointTool$3 extends StringHttpResponseHandler {
    @Override
    public void onSuccess(String res) {
        handleResult(res);
    }

    public void handleResult(String res) {
    }
}
