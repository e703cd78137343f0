package com.bramevo.international.ui.msg.controller.tools;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.international.R;

/**
 * Shows the report-success toast when the request's UI update callback runs.
 */
final class MsgCommonUtils$1 extends BluedUIHttpResponse {
    @Override
    protected void onUIUpdate(BluedEntity bluedEntity) {
        AppMethods.showToast(R.string.biao_report_ok);
    }
}
