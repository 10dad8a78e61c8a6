package com.dradavel.haoyunlai.calendar;

import android.view.View;
import android.widget.Button;

import com.dradavel.haoyunlai.util.DateUtil;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.e;

import java.util.Date;

/**
 * Writes the picked date into the button as text, which EditPeriodDialog parses back on confirm.
 * formatDate and parseDisplayDate must agree on the format.
 */
class DatePickerBuilder extends DatePickerDialog.Builder
{
    final CalendarPanel panel;
    final View button;

    DatePickerBuilder(final CalendarPanel panel, View buttonToSetDate)
    {
        this.panel = panel;
        this.button = buttonToSetDate;
    }

    @Override
    public void a(Dialog dialog)
    {

    }

    @Override
    public void a(e fragment)
    {
        DatePickerDialog datePickerDialog = (DatePickerDialog) fragment.getDialog();
        long time = datePickerDialog.getDate();
        Date mcStart = new Date(time);
        ((Button) button).setText(DateUtil.formatDate(mcStart));

        super.a(fragment);
    }

    @Override
    public void b(e fragment)
    {
        ((Button) button).setText(null);
        super.b(fragment);
    }

}
