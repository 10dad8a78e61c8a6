/*
 * Runs the change-password flow for the fragment's submit. When confirmed, it pops the settings
 * back stack to entry 0, and errors leave the form as it is.
 */
package com.dradavel.haoyunlai.settings;

import android.app.Activity;

import com.dradavel.haoyunlai.account.task.ChangePasswordFlow;

class PasswordSubmitTask extends ChangePasswordFlow {
    final SettingsRePasswordFragment fragment;

    PasswordSubmitTask(SettingsRePasswordFragment outer, Activity parent, String newPassword) {
        super(parent, newPassword);
        fragment = outer;
    }

    /**
     * The cast requires the fragment to be hosted by a SettingsActivity.
     */
    @Override
    public void onConfirmed(Object data) {
        ((SettingsActivity)fragment.getActivity()).popBackStackTo(0);
    }

    @Override
    public void onError(int code, String error) {
        return;
    }
}
