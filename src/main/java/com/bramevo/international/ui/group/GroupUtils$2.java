package com.bramevo.international.ui.group;

import android.content.Context;
import android.view.View;

class GroupUtils$2 implements View.OnLongClickListener {
    GroupUtils  utils;
    Context     context;
    View        anchorView;

    @Override
    public boolean onLongClick(View v) {
        GroupUtils.openQrDialog(utils, context, anchorView);
        // Returning false leaves the long press unconsumed, so other long-press handling on the
        // view still runs.
        return false;
    }
}
