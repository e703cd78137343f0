// Stand-in for simonvt's DatePickerDialog backport (net.simonvt:android-datepicker).
package net.simonvt.datepicker;

/** Only its listener is used: the app's own MDatePickerDialog shows the picker and reports to it. */
public class DatePickerDialog {

    public interface OnDateSetListener {
        /** monthOfYear is 0-based. */
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }
}
