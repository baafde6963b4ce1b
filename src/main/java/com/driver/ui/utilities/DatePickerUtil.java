package com.driver.ui.utilities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * A date picker that opens on the Calendar tagged on the text view (today without one) and hands
 * a new Calendar to the listener; the callers format and tag it.
 */
public class DatePickerUtil {

    /**
     * fromToday: only today and later can be picked (document expiry); otherwise only today and
     * earlier (payout history).
     */
    public static void showDatePicker(Context context, TextView textView, boolean fromToday,
                                      final OnDateSelectedListener listener) {
        Calendar current = textView.getTag() instanceof Calendar ? (Calendar) textView.getTag() : Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, dayOfMonth);
                listener.onDateSelected(calendar);
            }
        }, current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
        if (fromToday) {
            dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        } else {
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        dialog.show();
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar);
    }
}
