/*
 * Stand-in for rey material's TimePickerDialog: a Dialog around the framework TimePicker in
 * 24-hour mode.
 */
package com.rey.material.app;

import android.content.Context;
import android.widget.TimePicker;

public class TimePickerDialog extends Dialog {
    private final TimePicker picker;

    public TimePickerDialog(Context context, int style) {
        super(context, style);
        picker = new TimePicker(context);
        picker.setIs24HourView(true);
        contentView(picker);
    }

    public int getHour() {
        return picker.getHour();
    }

    public int getMinute() {
        return picker.getMinute();
    }

    public static class Builder extends Dialog.Builder {
        private final int hour;
        private final int minute;

        public Builder(int hour, int minute) {
            super();
            this.hour = hour;
            this.minute = minute;
        }

        @Override
        protected Dialog r(Context context, int styleId) {
            TimePickerDialog dialog = new TimePickerDialog(context, styleId);
            dialog.picker.setHour(hour);
            dialog.picker.setMinute(minute);
            return dialog;
        }
    }
}
