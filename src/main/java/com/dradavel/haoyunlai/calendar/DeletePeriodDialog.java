/*
 * Confirming deletes the period that contains the selected day from the record store, then
 * refreshes the panel's host and runs CycleCalculator.fillMissingRecords, in that order.
 * Cancelling only logs.
 */
package com.dradavel.haoyunlai.calendar;

import com.dradavel.haoyunlai.cycle.CycleCalculator;
import com.dradavel.haoyunlai.storage.DataManager;
import com.dradavel.haoyunlai.util.Logger;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.e;

class DeletePeriodDialog extends SimpleDialog.Builder
{

    final CalendarPanel panel;

    DeletePeriodDialog(final CalendarPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void a(Dialog dialog)
    {

    }

    @Override
    public void a(e fragment)
    {
        super.a(fragment);
        // The period is found from the currently selected day, so selectedDay must be set before
        // confirm.
        DataManager.getRecordStore().deletePeriod(panel.selectedDay.getDate());
        panel.host.refresh();
        CycleCalculator.fillMissingRecords();
        Logger.logWithTag(CalendarPanel.TAG, "confirm delete a mc period");
    }

    @Override
    public void b(e fragment)
    {
        super.b(fragment);
        Logger.logWithTag(CalendarPanel.TAG, "cancel delete a mc period");
    }

}
