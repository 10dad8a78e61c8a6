/*
 * Runs a phone migrate or upgrade request through the dialog flow, and the mode string picks which
 * one. onStart registers a result receiver and then calls the matching AccountController method.
 * The receiver maps the migrate or upgrade result to onSuccess, or stores a readable error message
 * and calls failUnknown. getContent(5) later shows that message in the error dialog. onStop, run
 * when the progress dialog is dismissed, unregisters the receiver and releases the controller.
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
import com.dradavel.haoyunlai.storage.MiscDataStore;
import com.dradavel.haoyunlai.storage.ProfileStore;

public abstract class PhoneFlow extends DialogFlow {


    /**
     * Written by the receiver on a failed result and read by getContent(5); while null, the error
     * dialog shows the generic unknown-error text.
     */
    String errorMessage = null;

    /**
     * Created in a field initializer, which runs after super(activity), so getContext() already
     * returns the activity.
     */
    private final AccountController accountController = new AccountController(getContext());

    final Resources resources;


    /**
     * upgrade phone / migrate phone
     */
    private final String mode;

    /**
     * If the mode is upgrade, the id of the thermometer it is upgraded with.
     */
    private final String bbtId;

    private final MiscDataStore settings;

    private final ProfileStore mMemberProf;


    /**
     * mode must be "migrate phone" or "upgrade phone" for onStart to send a request; bbtId is used
     * only by the upgrade.
     */
    public PhoneFlow(Activity activity, String mode, String bbtId) {
        super(activity);

        resources = activity.getResources();

        this.mode = mode;
        this.bbtId = bbtId;
        settings = (MiscDataStore) new DataStoreHub(activity).getStore(5);
        mMemberProf = (ProfileStore) new DataStoreHub(activity, 0).getCurrentStore();
    }


    @Override
    protected String getTitle(int state) {
        String title = "";
        switch (state) {
            case 1:
                break;
            case 2:
                title = resources.getString(R.string.signing_in);
                break;
            case 3:
                title = resources.getString(R.string.signin_fail);
                break;
            case 4:
                title = resources.getString(R.string.signin_success);
                break;
            case 5:
                title = resources.getString(R.string.signin_fail);
                break;
        }
        return title;
    }

    @Override
    protected String getPositiveText(int state) {
        String text = "";
        switch (state) {
            case 1:
                text = resources.getString(R.string.OK);
                break;
            case 2:
                break;
            case 3:
                text = resources.getString(R.string.try_again);
                break;
            case 4:
                text = resources.getString(R.string.OK);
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
                content = resources.getString(R.string.signup_fail__retry);
                break;
            case 4:
                content = resources.getString(R.string.you_could_use_haoyunlai);
                break;
            case 5:



                // A mapped error code from the last failed result takes priority; otherwise the
                // generic text is used.
                if (errorMessage == null)
                    content = resources.getString(R.string.err_unknown_error);
                else
                    content = errorMessage;
                break;
        }
        return content;
    }

    @Override
    protected String getNegativeText(int state) {
        String content = "";
        switch (state) {
            case 1:
                content = resources.getString(R.string.cancel);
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
        // Paired with onStart: each progress dialog registers once and unregisters on dismissal,
        // so a retry starts with a fresh registration.
        getContext().unregisterReceiver(resultReceiver);
        accountController.release();
    }

    @Override
    protected void onStart(final DialogFlow dialogFlow) {
        accountController.init();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dradavel.haoyunlai.account.ACTION_ACCOUNT_CONTROL_RESULT");
        intentFilter.addAction("com.dradavel.haoyunlai.account.ACTION_WEBAPI_ERROR");
        // From API 33 the not-exported flag keeps broadcasts from other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(resultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(resultReceiver, intentFilter);
        }


        // Any other mode sends no request, so the progress dialog ends only by timeout or cancel.
        switch (mode) {
            case "migrate phone":
                accountController.migratePhone();
                break;
            case "upgrade phone":
                accountController.upgradePhone(bbtId);
                break;
        }

    }


    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {


            if (intent.getAction().equals("com.dradavel.haoyunlai.account.ACTION_ACCOUNT_CONTROL_RESULT")) {

                final String action;
                if ((action = intent.getStringExtra("action name")) != null) {

                    switch (action) {
                        // The upgrade result falls through, so both actions share the same success
                        // and failure handling.
                        case "com.dradavel.haoyunlai.account.ACTION_UPGRADE_PHONE":


                        case "com.dradavel.haoyunlai.account.ACTION_MIGRATE_PHONE":
                            if (intent.getBooleanExtra("status", false)) {


                                onSuccess();
                            } else {
                                // A missing error code reads as 999, which no case maps, so it
                                // leaves errorMessage unchanged.
                                final int errorCode = intent.getIntExtra("error code", 999);
                                switch (errorCode) {
                                    // Codes 101, 102 and 105 each select a specific sign-up
                                    // failure string; any other code keeps the current message.
                                    case 101:
                                        errorMessage = resources.getString(R.string.signup_fail__product_code_used);
                                        break;
                                    case 102:
                                        errorMessage = resources.getString(R.string.signup_fail__product_code_not_exist);
                                        break;
                                    case 105:
                                        errorMessage = resources.getString(R.string.signup_fail__duplicate_email);
                                        break;
                                    default:
                                        break;
                                }
                                // The message is set before failUnknown posts the ErrorState to
                                // the UI thread, so the error dialog's getContent(5) reads it.
                                failUnknown();
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else if (intent.getAction().equals("com.dradavel.haoyunlai.account.ACTION_WEBAPI_ERROR")) {
                // A web API error skips the message mapping, so the dialog shows whatever
                // errorMessage already holds, or the generic text.
                failUnknown();
            }
        }
    };
}
