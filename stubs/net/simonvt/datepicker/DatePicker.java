// Stand-in for simonvt's DatePicker backport (net.simonvt:android-datepicker): the platform DatePicker.
package net.simonvt.datepicker;

import android.content.Context;
import android.util.AttributeSet;

/** The type the date listener names; the app shows the platform picker (see MDatePickerDialog). */
public class DatePicker extends android.widget.DatePicker {

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
