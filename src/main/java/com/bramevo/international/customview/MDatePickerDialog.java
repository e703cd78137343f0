package com.bramevo.international.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import net.simonvt.datepicker.DatePickerDialog;

/**
 * Date picker dialog (e.g. for the birthday). OK reports the picked date to the listener, with
 * the month counted from 0.
 */
public class MDatePickerDialog extends AlertDialog {

    public MDatePickerDialog(Context context, final DatePickerDialog.OnDateSetListener listener,
                             int year, int monthOfYear, int dayOfMonth) {
        super(context);
        final DatePicker picker = new DatePicker(context);
        picker.init(year, monthOfYear, dayOfMonth, null);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                picker.clearFocus();
                // The date comes from the platform picker shown here; the listener gets no
                // simonvt picker view.
                listener.onDateSet(null, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }
}
