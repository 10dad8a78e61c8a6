package com.dradavel.haoyunlai.dashboard;

import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.e;

class MainFragment$8 extends SimpleDialog.Builder {
    final DashboardFragment host;


    MainFragment$8(DashboardFragment host) {
        this.host = host;
        
    }

    @Override
    public void a(Dialog dialog) {
    }

    /**
     * Does nothing while the fragment has no dialog. Otherwise it delegates first, then moves host
     * to STATE_PULL_DATA_FROM_SERVER.
     */
    @Override
    public void a(e fragment) {
        if(fragment.getDialog() == null)
            return;
        super.a(fragment);

        host.changeState("STATE_PULL_DATA_FROM_SERVER");
    }

    @Override
    public void b(e fragment) {
        super.b(fragment);
    }
}
