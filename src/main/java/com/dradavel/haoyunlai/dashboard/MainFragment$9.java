package com.dradavel.haoyunlai.dashboard;

import android.widget.Button;
import android.widget.EditText;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.cycle.CycleCalculator;
import com.dradavel.haoyunlai.util.DateUtil;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.e;

import java.util.Date;

class MainFragment$9 extends SimpleDialog.Builder {
    final DashboardFragment host;


    MainFragment$9(DashboardFragment host) {
        this.host = host;

    }

    /**
     * host handles clicks on the last-date button.
     */
    @Override
    public void a(Dialog dialog) {
        ((Button) dialog.findViewById(R.id.btn_last_mense_time)).setOnClickListener(this.host);
    }

    @Override
    public void a(e fragment) {
        if(fragment.getDialog() == null)
            return;

        // A null lastDate blocks saving below.
        Date lastDate = DateUtil.parseDate(((Button)fragment.getDialog().
                findViewById(R.id.btn_last_mense_time)).getText().toString());

        int periodLength = -1;
        try {
            String daysOfPeriod = ((EditText) fragment.getDialog().findViewById(R.id.btn_last_mense_day))
                    .getEditableText().toString();

            // An empty field defaults to 6, and the decrement then stores 5. Valid input is
            // therefore 3 to 11, which becomes 2 to 10.
            if(daysOfPeriod.isEmpty()) {
                periodLength = 6;
            }else
                periodLength = Integer.parseInt(daysOfPeriod);

            periodLength --;
        } catch (Exception e) {
        }

        int cycleLength = -1;
        try {
            String daysOfCycle = ((EditText) fragment.getDialog().findViewById(R.id.btn_last_mense_cycle)).getEditableText().toString();
            // An empty field defaults to 28. Unparsable text leaves -1, which fails
            // isValidCycleLength.
            if(daysOfCycle.isEmpty()){
                cycleLength = 28;
            }else
                cycleLength = Integer.parseInt(((EditText) fragment.getDialog().findViewById(R.id.btn_last_mense_cycle)).getEditableText().toString());
        }catch (Exception e){
        }

        // Unless every check passes, nothing is saved and super.a is not called. The last date
        // must lie within 59 days of today.
        if (lastDate != null &&
                CycleCalculator.isValidCycleLength(cycleLength) &&
                CycleCalculator.isValidPeriodLength(periodLength) &&
                DateUtil.daysBetween(DateUtil.today(), lastDate) <= 59) {
            // The cycle is saved before the state changes.
            host.saveCycle(lastDate, periodLength, cycleLength);
            super.a(fragment);
            host.changeState("STATE_INIT_DATA_DONE");
        }

    }

    @Override
    public void b(e fragment) {
        super.b(fragment);
    }
}
