package com.bramevo.international.ui.user.fragment;

import android.content.DialogInterface;

import com.bramevo.international.ui.setting.fragment.ModifyUserInfoFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Dialog button handler. It relies on fragment being assigned and its context set before the
 * button is pressed.
 */
class TagLookForFragment$3 implements DialogInterface.OnClickListener {
    TagLookForFragment fragment;

    @Override
    @Instrumented
    public void onClick(DialogInterface dialog, int which) {
        VdsAgent.onClick(this, dialog, which);
        ModifyUserInfoFragment.show(this.fragment.context, 601, false);
    }
}
