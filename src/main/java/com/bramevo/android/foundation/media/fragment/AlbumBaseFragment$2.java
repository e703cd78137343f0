package com.bramevo.android.foundation.media.fragment;

import android.view.View;

import com.bramevo.android.foundation.media.present.AlbumBasePresenter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class AlbumBaseFragment$2 implements View.OnClickListener {
    AlbumBaseFragment fragment;

    @Override
    @Instrumented
    public void onClick(View param1View) {
        VdsAgent.onClick(this, param1View);
        ((AlbumBasePresenter)this.fragment.presenter).cancelSelect();
        this.fragment.getActivity().finish();
    }
}
