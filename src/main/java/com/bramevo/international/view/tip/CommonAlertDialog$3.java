package com.bramevo.international.view.tip;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bramevo.international.R;
import com.bramevo.international.view.tip.model.DialogWith6PW;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jungly.gridpasswordview.GridPasswordView;

/**
 * Enables the confirm button only while a full 6-character password is entered. Every field is
 * assigned outside this class and must be set before input starts.
 */
final class CommonAlertDialog$3 implements GridPasswordView.OnPasswordChangedListener {
    TextView confirmView;
    CheckBox checkBox;
    boolean dismissOnConfirm;
    DialogWith6PW dialog;
    Context context;
    CommonAlertDialog.PWDListener listener;
    CommonAlertDialog$3(){
    }

    @Override
    public void onTextChanged(String password) {
        // Removing the listener and greying the text disables confirm again whenever a character
        // is erased.
        if (password.length() < 6) { //没有输入满6位，确认键不可点击
            confirmView.setOnClickListener(null);
            confirmView.setTextColor(Color.parseColor("#c0c0c0"));
        }

    }

    @Override
    public void onInputFinish(final String password) {
        // The click listener captures this exact password, so later edits need a new onInputFinish
        // to take effect.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                listener.onPasswordConfirmed(password, checkBox.isChecked(), dialog);

                // The listener runs before the dismiss, so it still sees the dialog as shown.
                if (dismissOnConfirm) {
                    if (dialog.dialog != null && dialog.dialog.isShowing()) {
                        dialog.dialog.dismiss();
                    }
                }
            }
        });
        confirmView.setTextColor(ContextCompat.getColor(context, R.color.common_blue));
    }
}
