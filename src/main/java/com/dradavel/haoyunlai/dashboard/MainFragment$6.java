package com.dradavel.haoyunlai.dashboard;

import android.content.DialogInterface;

import com.dradavel.haoyunlai.util.ExtendDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.e;

class MainFragment$6 extends ExtendDialog.Builder {
    final DashboardFragment host;


    MainFragment$6(DashboardFragment host) {
        this.host = host;
        
    }

    /**
     * The empty body replaces the superclass callback. The other overrides delegate to
     * ExtendDialog.Builder unchanged.
     */
    @Override
    public void a(Dialog dialog) {
    }

    @Override
    public void a(e fragment) {
        super.a(fragment);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
