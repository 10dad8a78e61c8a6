/*
 * Stand-in for rey material's DatePickerDialog: a Dialog around the framework DatePicker. getDate()
 * gives the picked day at local midnight. In its Builder, b(six ints) is dateRange(minDay,
 * minMonth, minYear, maxDay, maxMonth, maxYear) as the code writes it; months are zero-based.
 */
package com.rey.material.app;

import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialog extends Dialog {
    private final DatePicker picker;

    public DatePickerDialog(Context context, int style) {
        super(context, style);
        // The framework DatePicker takes the place of the library's own calendar and year views,
        // so the style passed in does not shape the picker the way the library's style attributes
        // do.
        picker = new DatePicker(context);
        contentView(picker);
    }

    public int getYear() {
        return picker.getYear();
    }

    public int getMonth() {
        return picker.getMonth();
    }

    public int getDay() {
        return picker.getDayOfMonth();
    }

    public long getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(getYear(), getMonth(), getDay());
        return calendar.getTimeInMillis();
    }

    private static long millis(int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    public static class Builder extends Dialog.Builder {
        private long minDate = -1;
        private long maxDate = -1;
        private long date = -1;

        public Builder() {
            super();
        }

        public Builder b(int minDay, int minMonth, int minYear, int maxDay, int maxMonth, int maxYear) {
            minDate = millis(minDay, minMonth, minYear);
            maxDate = millis(maxDay, maxMonth, maxYear);
            return this;
        }

        public Builder date(int day, int month, int year) {
            date = millis(day, month, year);
            return this;
        }

        @Override
        protected Dialog r(Context context, int styleId) {
            DatePickerDialog dialog = new DatePickerDialog(context, styleId);
            if (minDate != -1) {
                dialog.picker.setMinDate(minDate);
                dialog.picker.setMaxDate(maxDate);
            }
            long shown = date != -1 ? date : System.currentTimeMillis();
            if (minDate != -1) {
                shown = Math.max(minDate, Math.min(maxDate, shown));
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(shown);
            dialog.picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            return dialog;
        }
    }
}
