/*
 * Dialog builder tied to a ScanQRCodeFragment. Both overrides only call the ExtendDialog$Builder
 * versions and add nothing of their own.
 */
package com.dradavel.haoyunlai.entry;

import android.content.DialogInterface;

import com.dradavel.haoyunlai.util.ExtendDialog$Builder;

class ScanQRCodeFragment$2 extends ExtendDialog$Builder
{
	final ScanQRCodeFragment scanFragment;

	ScanQRCodeFragment$2(ScanQRCodeFragment fragment)
	{
		scanFragment = fragment;
	}

	@Override
	public void a(com.rey.material.app.e dialog)
	{
		// Unlike the other ScanQRCodeFragment builders here, this one does not re-enable scanning.
		super.a(dialog);
	}
	@Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
	}
}
