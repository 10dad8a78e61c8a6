/*
 * Runs a password change through the dialog flow. When the progress dialog appears, onStart
 * registers a receiver for account-control results and web API errors, then asks AccountController
 * to change the password. The receiver turns the change-password result into onSuccess or
 * failUnknown. When the progress dialog is dismissed, onStop unregisters the receiver and releases
 * the controller. Subclasses still supply onConfirmed and onError.
 */
package com.dradavel.haoyunlai.account.task;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.account.AccountController;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.ProfileStore;

public abstract class ChangePasswordFlow extends DialogFlow {


    private Resources resources = null;

    /**
     * Field initializers run after the DialogFlow constructor has stored the activity, so
     * getContext() already returns it here; the same holds for resultReceiver below.
     */
    private final AccountController accountController = new AccountController(getContext());

    final String newPassword;

    final ProfileStore mMemberProf;


    public ChangePasswordFlow(Activity activity, String newPassword) {
        super(activity);
        resources = activity.getResources();
        this.newPassword = newPassword;

        // The current profile store, whose saved password is overwritten only when the server
        // confirms the change.
        mMemberProf = (ProfileStore) new DataStoreHub(activity, 0).getCurrentStore();
    }


    @Override
    protected String getTitle(int state) {
        // State numbers come from the states that ask: 1 prompt, 2 progress, 3 retry, 4 confirm, 5
        // error. Prompt and confirm get an empty title, and retry and error share the failure
        // title.
        String title = "";
        switch (state) {
            case 1:
                break;
            case 2:
                title = resources.getString(R.string.updating);
                break;
            case 3:
                title = resources.getString(R.string.update_fail);
                break;
            case 4:
                break;
            case 5:
                title = resources.getString(R.string.update_fail);
                break;
        }
        return title;
    }

    @Override
    protected String getPositiveText(int state) {
        // Only the retry and error dialogs get a positive label; case 5 is the last case, so it
        // needs no break.
        String text = "";
        switch (state) {
            case 1:
                break;
            case 2:
                break;
            case 3:
                text = resources.getString(R.string.try_again);
                break;
            case 4:
                break;
            case 5:
                text = resources.getString(R.string.OK);
        }
        return text;
    }

    @Override
    protected String getContent(int state) {
        String content = "";
        switch (state) {
            case 1:
                break;
            case 2:
                break;
            case 3:
                content = resources.getString(R.string.update_fail__retry);
                break;
            case 4:
                break;
            case 5:
                content = resources.getString(R.string.connect_fail__please_check_netwok);
                break;
        }
        return content;
    }

    @Override
    protected String getNegativeText(int state) {
        // Only progress and retry offer cancel; every other state gets the empty string.
        String content = "";
        switch (state) {
            case 1:
                break;
            case 2:
                content = resources.getString(R.string.cancel);
                break;
            case 3:
                content = resources.getString(R.string.cancel);
                break;
        }
        return content;
    }

    @Override
    protected void onStop(DialogFlow dialogFlow) {
        // Runs from the progress dialog's dismiss listener, so each progress dialog undoes its own
        // onStart, including before a retry shows.
        getContext().unregisterReceiver(resultReceiver);
        accountController.release();
    }

    @Override
    protected void onStart(final DialogFlow dialogFlow) {
        accountController.init();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dradavel.haoyunlai.account.ACTION_ACCOUNT_CONTROL_RESULT");
        intentFilter.addAction("com.dradavel.haoyunlai.account.ACTION_WEBAPI_ERROR");
        // The three-argument form exists from API 33; RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(resultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(resultReceiver, intentFilter);
        }
        // The request is sent only after the receiver is registered, so an early reply cannot
        // arrive unheard.
        accountController.changePassword(newPassword);
    }

    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dradavel.haoyunlai.account.ACTION_ACCOUNT_CONTROL_RESULT")) {


                final String action;
                // Results with no action name, or for another action, are ignored and leave the
                // timeout running.
                if ((action = intent.getStringExtra("action name")) != null) {

                    switch (action) {
                        case "com.dradavel.haoyunlai.account.ACTION_CHANGE_PASSWORD":
                            // The status extra defaults to false, so a result without it counts as
                            // a failure.
                            if (intent.getBooleanExtra("status", false)) {
                                mMemberProf.setPassword(newPassword);
                                onSuccess();
                            } else
                                failUnknown();
                            break;


                        default:
                            break;
                    }
                }
            } else if (intent.getAction().equals("com.dradavel.haoyunlai.account.ACTION_WEBAPI_ERROR")) {
                failUnknown();
            }
        }
    };
}
