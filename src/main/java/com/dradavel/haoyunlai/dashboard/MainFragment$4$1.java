package com.dradavel.haoyunlai.dashboard;

import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.e;

/**
 * The Dialog overload has an empty body, so the superclass version of it does not run. The other
 * two overrides only delegate.
 */
class MainFragment$4$1 extends SimpleDialog.Builder {
    final DashboardFragment$4 parent;

    MainFragment$4$1(DashboardFragment$4 parent) {
        this.parent = parent;
        
    }

    @Override
    public void a(Dialog dialog) {
    }

    @Override
    public void a(e fragment) {
        super.a(fragment);
    }

    @Override
    public void b(e fragment) {
        super.b(fragment);
    }
}
