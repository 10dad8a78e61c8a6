/*
 * Opens the panel's date picker for the clicked start-day card, passing the previous period's end
 * date (possibly null) from EditPeriodDialog.
 */
package com.dradavel.haoyunlai.calendar;

import android.view.View;

import java.util.Date;

class PeriodStartClickListener implements View.OnClickListener
{
    final EditPeriodDialog dialog;
    final Date date;

    PeriodStartClickListener(final EditPeriodDialog dialog, Date date)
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
