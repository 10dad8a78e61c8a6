/*
 * Dialog builder whose a handler, after the base handling, always starts the splash fragment's
 * service status wait, with no network check, unlike the retry dialogs.
 */
package com.dradavel.haoyunlai.entry;

import com.rey.material.app.SimpleDialog;

class SplashServiceStartDialog extends SimpleDialog.Builder {

    final SplashFragment fragment;

    SplashServiceStartDialog(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(com.rey.material.app.e dialog) {
        super.a(dialog);
        fragment.startServiceStatusWait();
    }

    @Override
    public void b(com.rey.material.app.e dialog) {
        super.b(dialog);
    }
}
