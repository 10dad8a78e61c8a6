/*
 * Sends a changed last name, first name and birthday to the account service, and writes them into
 * the current member profile only after a successful reply. onStart initialises the controller,
 * registers the receiver and calls setUser. It passes the member's register time as the member id
 * and the birthday reformatted through DateUtil. onStop unregisters and releases the controller.
 * The receiver acts only on results named ACTION_SET_USER; a failed status and any web API error
 * both end in failUnknown.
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
import com.dradavel.haoyunlai.util.DateUtil;

public abstract class SetUserTask extends DialogFlow {
    /**
     * These three values reach the profile only when the server reports success; a failed update
     * leaves the profile unchanged.
     */
    final String lastName;
    final String firstName;
    final String birthday;
    final ProfileStore mMemberProf;

    private final String memberId;
    private final AccountController accountApi;

    private Resources resources = null;

    /**
     * Construct a SetUser task.
     *
     * @param activity
     *            the activity that created this dialog.
     */
    public SetUserTask(Activity activity, String lastName, String firstName,
            String birthday) {
        super(activity);
        resources = activity.getResources();

        this.lastName = lastName;
        this.firstName = firstName;
        this.birthday = birthday;

        mMemberProf = (ProfileStore) new DataStoreHub(activity, 0).getCurrentStore();
        // The register time read at construction is what setUser receives as the member id.
        memberId = mMemberProf.getRegisterTime();

        accountApi = new AccountController(getContext());
    }

    /**
     * States 3 and 5 share the update-failure title; other states get an empty title.
     */
    @Override
    protected String getTitle(int state) {
        String title = "";
        switch (state) {
        case 2:
            title = resources.getString(R.string.updating);
            break;

        case 3:
            title = resources.getString(R.string.update_fail);
            break;
        case 5:
            title = resources.getString(R.string.update_fail);
            break;

        default:
            break;

        }
        return title;
    }

    @Override
    protected String getPositiveText(int state) {
        String label = "";
        switch (state) {
        case 3:
            label = resources.getString(R.string.try_again);
            break;
        case 5:
            label = resources.getString(R.string.OK);
            break;
        default:
            break;
        }
        return label;
    }

    /**
     * State 3 offers a retry message, while state 5 asks the user to check the network.
     */
    @Override
    protected String getContent(int state) {
        String content = "";
        switch (state) {
        case 3:
            content = resources.getString(R.string.update_fail__retry);
            break;
        case 5:
            content = resources.getString(R.string.connect_fail__please_check_netwok);
            break;
        default:
            break;
        }
        return content;
    }

    @Override
    protected String getNegativeText(int state) {
        String label = "";
        switch (state) {
        case 2:
            label = resources.getString(R.string.cancel);
            break;

        case 3:
            label = resources.getString(R.string.cancel);
            break;
        }
        return label;
    }

    /**
     * The "action name" filter keeps replies to other account calls from completing this task.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dradavel.haoyunlai.account.ACTION_ACCOUNT_CONTROL_RESULT")) {
                String actionName = intent.getStringExtra("action name");
                if (actionName != null && actionName.equals("com.dradavel.haoyunlai.account.ACTION_SET_USER")) {
                    // A missing status extra counts as failure; on success the profile keeps the
                    // birthday string exactly as passed in, not the reformatted one sent to the
                    // server.
                    if (intent.getBooleanExtra("status", false)) {
                        mMemberProf.setLastName(lastName);
                        mMemberProf.setFirstName(firstName);
                        mMemberProf.setBirthday(birthday);
                        onSuccess();
                    } else {
                        failUnknown();
                    }
                }
            } else if (intent.getAction().equals("com.dradavel.haoyunlai.account.ACTION_WEBAPI_ERROR")) {
                // Any web API error fails this task, whichever request caused it.
                failUnknown();
            }
        }
    };

    /**
     * Unregisters before releasing, so no late reply is handled after release.
     */
    @Override
    protected void onStop(DialogFlow flow) {
        getContext().unregisterReceiver(receiver);
        accountApi.release();
    }

    @Override
    protected void onStart(DialogFlow flow) {
        accountApi.init();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dradavel.haoyunlai.account.ACTION_ACCOUNT_CONTROL_RESULT");
        filter.addAction("com.dradavel.haoyunlai.account.ACTION_WEBAPI_ERROR");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(receiver, filter);
        }
        // Parsing and reformatting gives the server the birthday in DateUtil's format, while the
        // profile keeps the original text.
        String dateStr = DateUtil.formatDate(DateUtil.parseDate(birthday));
        accountApi.setUser(memberId, lastName, firstName, dateStr);
    }
}
