/*
 * Builds the edit-period dialog for the panel's selected day. When the dialog is shown, each date
 * card gets a hint and a click listener that opens the panel's date picker. On confirm, the picked
 * start and end are read back from the cards, and either one left unpicked falls back to the
 * current boundary of the period. The period is saved only when both dates exist and
 * CycleCalculator accepts the length.
 */
package com.dradavel.haoyunlai.calendar;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.cycle.CycleCalculator;
import com.dradavel.haoyunlai.util.DateUtil;
import com.dradavel.haoyunlai.util.Logger;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.e;

import java.util.Date;

class EditPeriodDialog extends SimpleDialog.Builder
{
    final CalendarPanel panel;


    EditPeriodDialog(final CalendarPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void a(Dialog dialog)
    {
        // The start card's hint shows the end of the previous period when there is one, otherwise
        // the default start hint; the same date goes to the click listener.
        final Date previous = panel.previousPeriodEnd(panel.selectedDay.getDate());
        DatePickerCard mcStart = (DatePickerCard) dialog.findViewById(R.id.start_day);
        mcStart.setHint(previous != null ? DateUtil.formatDate(previous) : panel.getContext()
                .getString(R.string.mc_start_day_hint));
        mcStart.setOnClickListener(
                new PeriodStartClickListener(this, previous));

        // The end card is set up the same way, using the start of the next period.
        final Date next = panel.nextPeriodStart(panel.selectedDay.getDate());
        DatePickerCard mcEnd = (DatePickerCard) dialog.findViewById(R.id.end_day);
        mcEnd.setHint(next != null ? DateUtil.formatDate(next) : panel.getContext().getString(
                R.string.mc_end_day_hint));
        mcEnd.setOnClickListener(
                new PeriodEndClickListener(this, next));

    }

    @Override
    public void a(e fragment)
    {

        // With no dialog, nothing is read or saved, but the confirm is still logged.
        if (fragment.getDialog() != null)
        {
            Date start = ((DatePickerCard) fragment.getDialog().findViewById(R.id.start_day)).getDate();
            Date end = ((DatePickerCard) fragment.getDialog().findViewById(R.id.end_day)).getDate();

            // When no date was picked, the existing boundary of the period
            // containing the selected day is used.
            if (start == null)
            {
                start = panel.findPeriodBoundary(panel.selectedDay.getDate(), "start");
            }

            if (end == null)
            {
                end = panel.findPeriodBoundary(panel.selectedDay.getDate(), "end");
            }

            // daysBetween is given end first and start second; a missing bound or a rejected
            // length closes the dialog without saving.
            if (start != null
                    && end != null
                    && CycleCalculator.isValidPeriodLength(DateUtil.daysBetween(end, start)))
            {
                panel.savePeriod(start, end);
            }

        }

        Logger.logWithTag(CalendarPanel.TAG, "confirm edit a mc period");
        super.a(fragment);
    }

    @Override
    public void b(e fragment)
    {
        super.b(fragment);
        Logger.logWithTag(CalendarPanel.TAG, "cancel edit a mc period");
    }

}
