package com.bramevo.international.customview;

import android.os.Handler;
import android.os.Message;

/**
 * Hides the menu on any message and clears the shared busy flag.
 */
final class PopMenu$3 extends Handler {
    PopMenu menu;

    @Override
    public void handleMessage(Message msg) {
        this.menu.hide();
        PopMenu.busy = false;
        super.handleMessage(msg);
    }
}
