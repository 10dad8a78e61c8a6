/*
 * Click listener that opens the hosting EntryActivity's cancel dialog; the context it is given
 * must be that activity, or the cast fails.
 */
package com.dradavel.haoyunlai.entry;

import android.content.Context;
import android.view.View;

class MigratePhoneCancelListener implements View.OnClickListener {

    final MigratePhoneFragment fragment;
    final Context context;

    MigratePhoneCancelListener(MigratePhoneFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        ((EntryActivity) context).showCancelRegisterDialog();
    }
}
