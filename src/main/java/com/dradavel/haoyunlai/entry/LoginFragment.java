/*
 * Runs the e-mail sign-in page. It checks the e-mail format and a password length of 6 to 40
 * characters, runs SignInTask, and then routes by comparing the phone id stored on this device
 * with the account's. Equal ids show a success dialog that migrates the temporary profile and
 * opens the main screen through page 100. Otherwise page 6 or page 7 follows, depending on whether
 * the account allows migration. Field errors appear when an input loses focus or on a
 * password-reset request, never on submit. It also drafts a password-reset e-mail from the entered
 * address.
 */
package com.dradavel.haoyunlai.entry;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.account.AccountController;
import com.dradavel.haoyunlai.mainframe.BaseFragment;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.MiscDataStore;
import com.dradavel.haoyunlai.storage.ProfileStore;
import com.dradavel.haoyunlai.account.task.SignInTask;
import com.dradavel.haoyunlai.util.DateUtil;
import com.dradavel.haoyunlai.util.Logger;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.EditText;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private static String TAG = "LoginFragment";
    /**
     * Set in onCreateView, and read by the focus listeners and the reset e-mail, so both assume
     * the view exists.
     */
    Resources resources = null;
    EditText emailInput = null;
    EditText passwordInput = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.login_fragment, container, false);

        resources = getActivity().getResources();
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.tool_bar);
        ((EntryActivity) getActivity()).a(toolbar);
        toolbar.setTitle(getActivity().getResources().getString(R.string.btn_login));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        final Activity activity = getActivity();
        // This back arrow goes straight back through goBack, without the cancel dialog that pages
        // 3–7 show.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EntryActivity) activity).goBack();
            }
        });

        rootView.findViewById(R.id.login).setOnClickListener(this);
        emailInput = (EditText) rootView.findViewById(R.id.input_email);
        passwordInput = (EditText) rootView.findViewById(R.id.input_password);
        rootView.findViewById(R.id.forget_passwd_text).setOnClickListener(this);

        bindFocusListeners();
        return rootView;
    }

    /**
     * Validation runs only when a field loses focus; gaining focus leaves any earlier error in
     * place. An empty e-mail gets a "please input" error and a malformed one a format error, while
     * a valid one clears the error.
     */
    private void bindFocusListeners() {
        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String name = emailInput.getText().toString();
                if (!hasFocus) {
                    if (name.isEmpty()) {
                        setInputError(emailInput,
                                resources.getString(R.string.please_input, resources.getString(R.string.email)));
                    } else if (!DateUtil.isValidEmail(name)) {
                        setInputError(emailInput, resources.getString(R.string.wrong_input_format,
                                resources.getString(R.string.email)));
                    } else {
                        setInputError(emailInput, null);
                    }
                }
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String name = passwordInput.getText().toString();
                if (!hasFocus) {
                    if (name.isEmpty()) {
                        setInputError(passwordInput, resources.getString(R.string.please_input,
                                resources.getString(R.string.password_length_6_40)));
                    } else {
                        boolean valid = false;
                        // Length is counted in chars: "abc12" (5) or a 41-character password gets
                        // the format error, while "abc123" (6) clears it.
                        if (6 <= name.length()
                                && name.length() <= 40) {
                            valid = true;
                        }

                        if (!valid) {
                            setInputError(passwordInput,
                                    resources.getString(R.string.wrong_input_format,
                                            resources.getString(R.string.password_length_6_40)));
                        } else {
                            setInputError(passwordInput, null);
                        }
                    }
                }
            }
        });

    }

    /**
     * Repeats the focus-listener checks but returns without showing anything when they fail. The
     * fields are then read again into final copies that the anonymous task can capture.
     */
    private synchronized void submitLogin() {
        String input = emailInput.getText().toString();
        if (input.isEmpty() || !DateUtil.isValidEmail(input)) {
            return;
        }

        boolean valid = false;
        input = passwordInput.getText().toString();
        if (6 <= input.length()
                && input.length() <= 40) {
            valid = true;
        }
        if (!valid) {
            return;
        }

        final String email = emailInput.getText().toString();
        final String password = passwordInput.getText().toString();

        new SignInTask(getActivity(), email, password) {

            @Override
            public void onConfirmed(Object value) {
                // The derived password key and the "sign in" sign event are stored before routing,
                // so all three branches see them. EntryActivity resets the sign event to null
                // whenever page 1 is shown again.
                MiscDataStore miscStore = (MiscDataStore) new DataStoreHub(LoginFragment.this.getActivity())
                        .getStore(5);
                ProfileStore profileStore = (ProfileStore) new DataStoreHub(LoginFragment.this.getActivity(), 0)
                        .getCurrentStore();

                // When the device id equals the account's id the success dialog follows. Otherwise
                // the "login senario" entry records whether page 6 or page 7 was chosen.
                boolean sameAccount = profileStore.getPhoneId().equals(
                        profileStore.getAccountPhoneId());
                boolean migrationAllowed = profileStore.isAccountAllowedMigrated();

                profileStore.setPassword(AccountController.derivePasswordKey(password));
                miscStore.put("sign event", "sign in");
                if (sameAccount) {
                    showSignInSuccessDialog(LoginFragment.this);
                } else if (migrationAllowed) {
                    miscStore.put("login senario", "migrate phone");
                    pageNavigator.navigateTo(6);
                } else {
                    miscStore.put("login senario", "upgrade phone");
                    pageNavigator.navigateTo(7);
                }
            }

            @Override
            public void onError(int error, String data) {
            }
        }.setAutoProceed(true).setAutoConfirm(true).execute();
    }

    /**
     * For page 100, EntryActivity starts MainActivity and finishes itself.
     */
    public void navigateToMain() {
        pageNavigator.navigateTo(100);
    }

    /**
     * The dialog cannot be cancelled. Its a handler migrates the temporary profile first and only
     * then opens the main screen, through the fragment passed in.
     */
    final void showSignInSuccessDialog(final LoginFragment fragment) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder() {
            @Override
            public void a(com.rey.material.app.e dialog) {
                super.a(dialog);
                SignInTask.migrateTmpProfile(fragment.getActivity());
                fragment.navigateToMain();
            }

            @Override
            public void b(com.rey.material.app.e dialog) {
                super.b(dialog);
            }
        };
        builder.nr(R.layout.welcome_dialog);
        builder.u(getResources().getString(R.string.signin_success));
        builder.v(getResources().getString(R.string.OK));

        com.rey.material.app.e dialog = com.rey.material.app.e.b(builder);
        dialog.setCancelable(false);
        dialog.a(((EntryActivity) fragment.getActivity()).Y(), null);

    }

    /**
     * Passing null is how the callers clear an earlier error.
     */
    final void setInputError(EditText input, String error) {
        input.setError(error);
    }

    /**
     * Checks the e-mail like the focus listener but shows the error at once. For a valid address
     * it opens a chooser for an ACTION_SENDTO mailto intent, with the subject and body both
     * formatted with that address.
     */
    private void sendPasswordResetEmail() {
        ProfileStore profileStore = (ProfileStore) new DataStoreHub(getActivity(), 0)
                .getCurrentStore();
        String input = emailInput.getText().toString();

        if (input.isEmpty()) {
            setInputError(emailInput,
                    resources.getString(R.string.please_input, resources.getString(R.string.email)));
        } else if (!DateUtil.isValidEmail(input)) {
            setInputError(emailInput,
                    resources.getString(R.string.wrong_input_format, resources.getString(R.string.email)));
        } else {
            setInputError(emailInput, null);

            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
                    "support@service.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    resources.getString(R.string.reset_password_mail_subject, input));
            intent.putExtra(Intent.EXTRA_TEXT,
                    resources.getString(R.string.reset_password_mail_body, input));

            startActivity(Intent.createChooser(intent, "Send email..."));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // Each click is logged under TAG before its action runs.
        switch (v.getId()) {
            case R.id.login:
                Logger.logWithTag(TAG, "Click login button");
                submitLogin();
                break;
            case R.id.forget_passwd_text:
                Logger.logWithTag(TAG, "Click forget password button");
                sendPasswordResetEmail();
                break;
            default:
                break;
        }
    }
}
