package com.bramevo.international.customview;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PopUpDialog$4 implements View.OnClickListener {
    PopUpDialog dialog;

    PopUpDialog$4() {
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Only closes the dialog with the animated dismiss, calling no listener.
        VdsAgent.onClick(this, v);
        this.dialog.dismiss2();
    }
}
