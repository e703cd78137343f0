/*
 * Supplies user-facing text from the app's string resources through the application context, so
 * callers need no Context of their own. It covers the file-upload label, the certificate-failure
 * text and an error message chosen by a numeric code, with the code appended.
 */
package com.bramevo.android.similarity_operation_provider;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.similarity.operation_provider.IStringResourceProvider;
import com.bramevo.ilite.R;

public class StringResourceProvider implements IStringResourceProvider {

    @Override
    public String getFileUploadText() {
        // Here the string is read straight from the context, while the other methods go through
        // getResources(); both give the same resource text.
        return AppInfo.getAppContext().getString(R.string.web_select_file_upload);
    }

    @Override
    public String getCertificateFailText() {
        return AppInfo.getAppContext().getResources().getString(R.string.Live_setting_certificateFail);
    }

    @Override
    public String getErrorMessage(int code) {
        String tipStr;
        // Code 0 maps to the network-timeout text, and 401 to the account-abnormal text. 400,
        // 402–405, 410, 415, 422 and 429 each have their own string. Code 500 and every unlisted
        // code, such as 503 or a negative value, get the generic network error.
        switch (code) {
            case 0:
                tipStr = AppInfo.getAppContext().getResources().getString(R.string.network_timeout);
                break;
            case 400:
                tipStr = AppInfo.getAppContext().getResources().getString(R.string.e400);
                break;
            case 401:
                tipStr = AppInfo.getAppContext().getResources().getString(R.string.account_abnormal);
                break;
            case 402:
                tipStr = AppInfo.getAppContext().getResources().getString(R.string.e402);
                break;
            case 403:
                tipStr = AppInfo.getAppContext().getResources().getString(R.string.e403);
                break;
            case 404:
                tipStr = AppInfo.getAppContext().getResources().getString(R.string.e404);
                break;
            case 405:
                tipStr = AppInfo.getAppContext().getResources().getString(R.string.e405);
                break;
            case 410:
                tipStr = AppInfo.getAppContext().getResources().getString(R.string.e410);
                break;
            case 415:
                tipStr = AppInfo.getAppContext().getResources().getString(R.string.e415);
                break;
            case 422:
                tipStr = AppInfo.getAppContext().getResources().getString(R.string.e422);
                break;
            case 429:
                tipStr = AppInfo.getAppContext().getResources().getString(R.string.e429);
                break;
            case 500:
                tipStr = AppInfo.getAppContext().getResources().getString(R.string.common_net_error);
                break;
            default:
                tipStr = AppInfo.getAppContext().getResources().getString(R.string.common_net_error);
                break;
        }
        // The code is always appended. For example, 404 gives the e404 text followed by ":(404)",
        // and 503 gives the generic network error followed by ":(503)".
        return tipStr + ":(" + code +")";
    }
}
