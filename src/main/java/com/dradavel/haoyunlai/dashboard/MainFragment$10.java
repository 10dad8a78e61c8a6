package com.dradavel.haoyunlai.dashboard;

import android.view.View;
import android.widget.Button;

import com.dradavel.haoyunlai.util.DateUtil;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.e;

import java.util.Date;

class MainFragment$10 extends DatePickerDialog.Builder {
    final DashboardFragment host;
    final View targetView;


    MainFragment$10(DashboardFragment host, View targetView) {
        this.host = host;
        this.targetView = targetView;
        
    }

    @Override
    public void a(e fragment) {
        // targetView must be a Button, or the casts throw ClassCastException.
        DatePickerDialog dialog = (DatePickerDialog) fragment.getDialog();
        ((Button)targetView).setText(DateUtil.formatDate(new Date(dialog.getDate())));
        super.a(fragment);
    }

    /**
     * Sets the button text to null, so no date is shown.
     */
    @Override
    public void b(e fragment) {

        ((Button)targetView).setText(null);
        super.b(fragment);
    }
}
