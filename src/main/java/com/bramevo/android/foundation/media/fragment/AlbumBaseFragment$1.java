package com.bramevo.android.foundation.media.fragment;

import android.content.Intent;
import android.view.View;

import com.bramevo.android.foundation.media.present.AlbumBasePresenter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Finishes selection with no result intent; it does nothing if the presenter is not yet set.
 */
class AlbumBaseFragment$1 implements View.OnClickListener {
    AlbumBaseFragment fragment;

    @Override
    @Instrumented
    public void onClick(View param1View) {
        VdsAgent.onClick(this, param1View);
        if (this.fragment.presenter != null)
            ((AlbumBasePresenter)this.fragment.presenter).finishSelect((Intent)null);
    }
}
