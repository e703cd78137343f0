package com.bramevo.international.customview;

import android.text.Editable;
import android.text.TextWatcher;

class PopUpDialog$1 implements TextWatcher {
    PopUpDialog dialog;
    private int selectionEnd;
    private int selectionStart;

    PopUpDialog$1() {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * The watcher is removed while it edits so its own deletions do not trigger it again. It is
     * added back at the end.
     */
    @Override
    public void afterTextChanged(Editable s) {
        try {
            this.dialog.editText.removeTextChangedListener(this.dialog.textWatcher);
            this.selectionStart = this.dialog.editText.getSelectionStart();
            this.selectionEnd = this.dialog.editText.getSelectionEnd();
            // Deletes the character before the cursor until the text fits. E.g. maxLength 10, 12
            // characters, cursor at 12: positions 11 and 10 go, and the cursor ends at 10.
            while (s.length() > this.dialog.maxLength) {
                s.delete(this.selectionStart - 1, this.selectionEnd);
                this.selectionStart--;
                this.selectionEnd--;
            }
            this.dialog.countView.setText(s.length() + "/" + this.dialog.maxLength);
            this.dialog.editText.setSelection(this.selectionStart);
            this.dialog.editText.addTextChangedListener(this.dialog.textWatcher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
