package com.bramevo.international.ui.msg.adapter;

import com.bramevo.android.chat.model.ChattingModel;

/**
 * Receives the item picked in CommonAlertDialog.showChattingItemsDialog, with the message the
 * dialog was opened for.
 */
public interface AlertDialogItemClickListener {
    void onItemClick(ChattingModel model, int which);
}
