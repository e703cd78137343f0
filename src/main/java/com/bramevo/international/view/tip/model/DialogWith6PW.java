package com.bramevo.international.view.tip.model;

import android.app.Dialog;

/**
 * The shown 6-digit password dialog, handed to CommonAlertDialog.PWDListener so the receiver can
 * close it.
 */
public class DialogWith6PW {
    public Dialog dialog;
}
