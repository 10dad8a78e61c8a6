/*
 * Handles the confirm and cancel callbacks of a date picker opened for one DatePickerCard, moving
 * the chosen time into that card. The button must be a DatePickerCard; it is stored as a View and
 * cast in each callback, so any other view type throws ClassCastException.
 */
package com.dradavel.haoyunlai.calendar;

import android.view.View;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.e;

import java.util.Date;

/**
 * Writes the picked date into the DatePickerCard, which EditPeriodDialog reads back on confirm.
 * Cancelling clears the card.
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
        // The picker's millisecond value becomes a Date for the card.
        Date mcStart = new Date(time);
        ((DatePickerCard) button).setDate(mcStart);

        super.a(fragment);
    }

    @Override
    public void b(e fragment)
    {
        ((DatePickerCard) button).setDate(null);
        super.b(fragment);
    }

}
