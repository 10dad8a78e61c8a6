/*
 * PhoneFlow whose confirmation migrates the temporary profile and then asks the fragment's
 * navigator for page 100, which in EntryActivity starts MainActivity and closes the entry screens.
 */
package com.dradavel.haoyunlai.entry;

import android.app.Activity;
import android.content.Context;

import com.dradavel.haoyunlai.account.task.PhoneFlow;
import com.dradavel.haoyunlai.account.task.SignInTask;

class MigratePhoneSignInFlow extends PhoneFlow {
    final MigratePhoneFragment fragment;
    final Context context;

    MigratePhoneSignInFlow(MigratePhoneFragment fragment, Activity activity, String mode,
            String bbtId, Context context) {
        super(activity, mode, bbtId);
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onConfirmed(Object value) {
        // Migration runs before navigating, the same order as LoginFragment's success dialog.
        SignInTask.migrateTmpProfile(context);
        fragment.pageNavigator.navigateTo(100);
    }

    @Override
    public void onError(int error, String data) {
    }
}
