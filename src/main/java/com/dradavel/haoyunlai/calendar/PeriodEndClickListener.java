/*
 * Opens the panel's date picker for the clicked end-day card, passing the next period's start date
 * (possibly null) that EditPeriodDialog looked up.
 */
package com.dradavel.haoyunlai.calendar;

import android.view.View;

import java.util.Date;

class PeriodEndClickListener implements View.OnClickListener
{
    final EditPeriodDialog dialog;
    final Date date;

    PeriodEndClickListener(final EditPeriodDialog dialog, Date date)
    {
        this.dialog = dialog;
        this.date = date;

    }

    @Override
    public void onClick(View v)
    {

        dialog.panel.showDatePicker(v, date);
    }
}
