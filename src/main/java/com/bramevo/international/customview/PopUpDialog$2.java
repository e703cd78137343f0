package com.bramevo.international.customview;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PopUpDialog$2 implements View.OnClickListener {
    PopUpDialog dialog;

    PopUpDialog$2() {
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Closes the dialog with the animated dismiss. No listener is called.
        VdsAgent.onClick(this, v);
        this.dialog.dismiss2();
    }
}
