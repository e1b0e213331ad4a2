/*
 * Builds a single-choice list of month labels that counts back one month per row from the current
 * month. Each row's month and year are kept in parallel arrays indexed like the labels. The
 * selected date only decides which row starts checked. A tap dismisses the dialog and passes that
 * row's values to the listener.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Lets the user pick one month out of the last rangeInMonths months, the current month first.
 * The month of the selected date starts checked; picking a month hands its month (0-based, as
 * Calendar.MONTH) and year to the listener.
 */
public class MonthYearPickerDialog {

    public interface OnMonthYearSetListener {
        void onMonthYearSet(int month, int year);
    }

    private final AlertDialog dialog;

    public MonthYearPickerDialog(Context context, int rangeInMonths, Date selected, final OnMonthYearSetListener listener) {
        Calendar selectedMonth = Calendar.getInstance();
        selectedMonth.setTime(selected);

        // Row i in months, years and labels is the month i steps before now. A rangeInMonths of
        // zero gives an empty list.
        final int[] months = new int[rangeInMonths];
        final int[] years = new int[rangeInMonths];
        String[] labels = new String[rangeInMonths];
        // Stays -1 when the selected date falls outside the range, and the list then opens with no
        // row checked.
        int checked = -1;

        SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DATE, 1);
        for (int i = 0; i < rangeInMonths; i++) {
            months[i] = month.get(Calendar.MONTH);
            years[i] = month.get(Calendar.YEAR);
            labels[i] = format.format(month.getTime());
            if (months[i] == selectedMonth.get(Calendar.MONTH) && years[i] == selectedMonth.get(Calendar.YEAR))
                checked = i;
            month.add(Calendar.MONTH, -1);
        }

        dialog = new AlertDialog.Builder(context)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first tap closes the dialog; there is no OK button to confirm.
                        dialog.dismiss();
                        listener.onMonthYearSet(months[which], years[which]);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
