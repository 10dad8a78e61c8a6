/*
 * Dialog builder bound to a ScanQRCodeFragment that turns scanning back on through both a(...) and
 * onCancel.
 */
package com.dradavel.haoyunlai.entry;

import android.content.DialogInterface;

import com.dradavel.haoyunlai.util.ExtendDialog$Builder;

class ScanQRCodeFragment$3
    extends ExtendDialog$Builder
{
    final ScanQRCodeFragment scanFragment;

    ScanQRCodeFragment$3(ScanQRCodeFragment fragment)
    {
        scanFragment = fragment;
    }

    @Override
    public void a(com.rey.material.app.e dialog)
    {
        super.a(dialog);
        // Runs after the superclass call, so scanning is enabled only once the base builder has
        // handled the dialog.
        scanFragment.setScanEnabled(true);
    }
    
    @Override
    public void onCancel(DialogInterface dialog)
    {   
        super.onCancel(dialog);
        // Cancelling also re-enables scanning, matching a(...).
        scanFragment.setScanEnabled(true);
    }
}
