package com.bramevo.international.ui.user.fragment;

import android.content.DialogInterface;

import com.bramevo.international.ui.login_register.LoginRegisterTools;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Dialog button handler that closes the current screen and opens login/register. The stored
 * context is still the activity object after finish() is requested, so it can start the next
 * screen.
 */
class TagLookForFragment$4 implements DialogInterface.OnClickListener {
    TagLookForFragment fragment;

    @Override
    @Instrumented
    public void onClick(DialogInterface dialog, int which) {
        VdsAgent.onClick(this, dialog, which);
        this.fragment.getActivity().finish();
        LoginRegisterTools.openLoginRegister(this.fragment.context, null);
    }
}
