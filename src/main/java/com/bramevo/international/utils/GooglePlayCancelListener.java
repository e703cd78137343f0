/*
 * Reports Google Play services as unavailable to its listener when a dialog is cancelled; set
 * listener first.
 */
package com.bramevo.international.utils;

import android.content.DialogInterface;

final class GooglePlayCancelListener
        implements DialogInterface.OnCancelListener {
    BluedCommonUtils.GooglePlayListener listener;

    @Override
    public void onCancel(DialogInterface dialog) {
        this.listener.onUnavailable();
    }
}
