/*
 * Feedback page built on the shared text-writing fragment; start passes a maximum length of 256, a
 * title, empty content and a hint. When writing finishes with RESULT_OK, non-empty text and an
 * active fragment, it shows a loading dialog, sends the text and keeps the page open. On success
 * it shows a toast and finishes the activity. In every other case the page closes at once without
 * sending.
 */
package com.bramevo.international.ui.setting.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.R;
import com.bramevo.international.fragment.CommonWriteTextFragment;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.utils.CommonMethod;

public class FeedbackFragment extends CommonWriteTextFragment {

    /**
     * Created on the first submit and reused for later submits on the same fragment.
     */
    private Dialog loadingDialog;

    public static void start(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString(CommonWriteTextFragment.KEY_MAX_LENGTH, "256");
        bundle.putString(CommonWriteTextFragment.KEY_TITLE, context.getResources().getString(R.string.welcome_feed_back));
        bundle.putString(CommonWriteTextFragment.KEY_CONTENT, "");
        bundle.putString(CommonWriteTextFragment.KEY_HINT, context.getResources().getString(R.string.feed_back_suggestion));
        TerminalActivity.showFragment(context, FeedbackFragment.class, bundle);
    }

    // returns true when the page should close right away
    @Override
    protected boolean onWriteFinish(int type, String text) {
        boolean needFinishPage = true;
        // Cancelling, empty text or an inactive fragment leave needFinishPage true, so nothing is
        // sent.
        if (type == Activity.RESULT_OK && !TextUtils.isEmpty(text) && fragmentActive.isActive()) {
            needFinishPage = false;
            if (loadingDialog == null) {
                loadingDialog = CommonMethod.getLoadingDialog(getActivity());
            }
            CommonMethod.showDialog(loadingDialog);
            // The page is left open while the request runs, and handleEntity finishes the activity
            // after the toast.
            CommonHttpUtils.sendFeedback(getActivity(), new BluedUIHttpResponse(fragmentActive) {
                @Override
                public void onUIUpdate(BluedEntity entity) {
                    handleEntity((BluedEntityA) entity);
                }

                public void handleEntity(BluedEntityA<Object> bluedEntityA) {
                    AppMethods.showToast(R.string.receive_nopraise);
                    getActivity().finish();
                }

                @Override
                public void onUIFinish() {
                    // The loading dialog is closed when the request finishes.
                    CommonMethod.closeDialog(loadingDialog);
                }
            }, text, fragmentActive);
        }
        return needFinishPage;
    }
}
