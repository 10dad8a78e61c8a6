/*
 * Logs a user in with an email and a password key from AccountController. On success it stages the
 * returned profile in misc store 5 so it can be moved into the member profile later. onStart
 * initialises the controller, registers the receiver and calls loginUser; onStop unregisters and
 * releases. On a successful ACTION_LOGGIN_USER reply the receiver writes the phone id, migration
 * flag, member id and secret straight to the profile. It copies the other profile fields, the
 * email and the password key to "tmp" keys, and records the login check time. The static
 * migrateTmpProfile later copies those nine "tmp" entries into the profile and removes them.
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
import com.dradavel.haoyunlai.util.DateUtil;

public abstract class SignInTask extends DialogFlow {
    final String email;
    final String password;
    final ProfileStore mMemberProf;
    /**
     * Misc store 5, which holds the "tmp" keys read back by migrateTmpProfile.
     */
    final MiscDataStore tmpStorage;
    private final AccountController accountApi;

    private Resources resources = null;

    /**
     * Construct a SignIn task.
     *
     * @param activity
     *            the activity that created this dialog.
     */
    public SignInTask(Activity activity, String email, String password) {
        super(activity);
        resources = activity.getResources();

        this.email = email;
        this.password = password;

        mMemberProf = (ProfileStore) new DataStoreHub(activity, 0).getCurrentStore();
        tmpStorage = (MiscDataStore) new DataStoreHub(activity)
                .getStore(5);

        accountApi = new AccountController(getContext());
    }

    /**
     * Index order is member id, secret, register time, last name, first name, birthday and BBT id;
     * an array shorter than 7 throws ArrayIndexOutOfBoundsException.
     */
    private void saveTmpProfile(String[] up) {
        tmpStorage.put("tmp member id", up[0]);
        tmpStorage.put("tmp secret", up[1]);
        tmpStorage.put("tmp register time", up[2]);
        tmpStorage.put("tmp last name", up[3]);
        tmpStorage.put("tmp first name", up[4]);
        tmpStorage.put("tmp birthday", up[5]);
        tmpStorage.put("tmp bbt id", up[6]);
    }

    /**
     * Migrate the temporary profile to the formal profile and remove the
     * temporary entries.
     */
    public static void migrateTmpProfile(Context context) {
        // Static and builds its own store instances, so only a Context is needed, not a task
        // instance.
        ProfileStore mMemberProf = (ProfileStore) new DataStoreHub(context, 0).getCurrentStore();
        MiscDataStore tmpStorage = (MiscDataStore) new DataStoreHub(context)
                .getStore(5);
        mMemberProf.setMemberId(tmpStorage.get("tmp member id"));
        mMemberProf.setSecret(tmpStorage.get("tmp secret"));
        mMemberProf.setRegisterTime(tmpStorage.get("tmp register time"));
        mMemberProf.setLastName(tmpStorage.get("tmp last name"));
        mMemberProf.setFirstName(tmpStorage.get("tmp first name"));
        mMemberProf.setBirthday(tmpStorage.get("tmp birthday"));
        mMemberProf.setBbtId(tmpStorage.get("tmp bbt id"));
        // Email and password are staged by the receiver, not by saveTmpProfile, yet are migrated
        // with the rest.
        mMemberProf.setEmail(tmpStorage.get("tmp email"));
        mMemberProf.setPassword(tmpStorage.get("tmp password"));
        // Removal comes after every value has been copied; a key that was never staged is copied
        // as whatever get returns for it.
        tmpStorage.remove("tmp member id");
        tmpStorage.remove("tmp secret");
        tmpStorage.remove("tmp register time");
        tmpStorage.remove("tmp last name");
        tmpStorage.remove("tmp first name");
        tmpStorage.remove("tmp birthday");
        tmpStorage.remove("tmp bbt id");
        tmpStorage.remove("tmp email");
        tmpStorage.remove("tmp password");
    }

    /**
     * States 3 and 5 share the sign-in failure title; state 4 is the success title.
     */
    @Override
    protected String getTitle(int state) {
        String title = "";
        switch (state) {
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
        String label = "";
        switch (state) {
        case 3:
            label = resources.getString(R.string.try_again);
            break;

        case 4:
            label = resources.getString(R.string.OK);
            break;
        case 5:
            label = resources.getString(R.string.OK);
            break;
        }
        return label;
    }

    /**
     * State 3 suggests retrying, while state 5 reports a wrong email or password.
     */
    @Override
    protected String getContent(int state) {
        String content = "";
        switch (state) {
        case 3:
            content = resources.getString(R.string.signin_fail__retry);
            break;

        case 4:
            content = resources.getString(R.string.welcome_back);
            break;
        case 5:
            content = resources.getString(R.string.signin_fail__wrong_email_or_passwd);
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
     * Only replies named ACTION_LOGGIN_USER complete the task; a web API error fails it.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dradavel.haoyunlai.account.ACTION_ACCOUNT_CONTROL_RESULT")) {
                String actionName = intent.getStringExtra("action name");
                if (actionName != null && actionName.equals("com.dradavel.haoyunlai.account.ACTION_LOGGIN_USER")) {
                    if (intent.getBooleanExtra("status", false)) {
                        String[] userProfile = intent
                                .getStringArrayExtra("user profile");
                        // With no profile array the login still succeeds; only the email, password
                        // key and timing keys are written.
                        if (userProfile != null) {
                            // Indices 7 and 8 are read here, so the array needs at least 9
                            // entries; the flag is true only for exactly "true", so "TRUE" gives
                            // false.
                            mMemberProf.setAccountPhoneId(userProfile[7]);
                            mMemberProf.setAccountAllowedMigrated(
                                    userProfile[8].equals("true"));
                            saveTmpProfile(userProfile);
                            // Member id and secret go straight into the profile, while the other
                            // fields wait in the "tmp" keys until migration.
                            mMemberProf.setMemberId(userProfile[0]);
                            mMemberProf.setSecret(userProfile[1]);
                        }
                        tmpStorage.put("tmp email", email);
                        // The derived key is stored, not the plain password, using the same
                        // derivation as the login call.
                        tmpStorage.put("tmp password", AccountController.derivePasswordKey(password));
                        // Writing null clears any earlier expiry time.
                        tmpStorage.put("account expired time", null);
                        // The current time, formatted by DateUtil, marks when the login was last
                        // checked.
                        tmpStorage.put("last check login time",
                                DateUtil.formatDate(DateUtil.now()));
                        onSuccess();
                    } else {
                        failUnknown();
                    }
                }
            } else if (intent.getAction().equals("com.dradavel.haoyunlai.account.ACTION_WEBAPI_ERROR")) {
                failUnknown();
            }
        }
    };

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
        // The email is sent as given and the password only as its derived key.
        accountApi.loginUser(email, AccountController.derivePasswordKey(password));
    }
}
