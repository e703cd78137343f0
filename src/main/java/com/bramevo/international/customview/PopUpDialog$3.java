package com.bramevo.international.customview;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PopUpDialog$3 implements View.OnClickListener {
    PopUpDialog dialog;

    PopUpDialog$3() {
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // confirmListener runs before the close, so it must be non-null.
        VdsAgent.onClick(this, v);
        this.dialog.confirmListener.onClick(v);
        this.dialog.dismiss2();
    }
}
