/*
 * Hosts the change-password form, with old, new and confirm fields and a submit button. Per-field
 * listeners validate each field on focus loss through the check methods here and show errors with
 * showError. On submit, all three checks are rerun, and the derived key of the new password goes
 * to PasswordSubmitTask. A layout listener, registered on resume, hides the submit button while
 * the root view is under half its first height. That height is kept in preferences under a key
 * that onCreate resets.
 */
package com.dradavel.haoyunlai.settings;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.account.AccountController;
import com.dradavel.haoyunlai.mainframe.BaseFragment;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.MiscDataStore;
import com.dradavel.haoyunlai.storage.ProfileStore;
import com.dradavel.haoyunlai.util.Logger;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;

public class SettingsRePasswordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read by KeyboardLayoutListener to measure the current height of the form.
     */
    View                  rootView               = null;
    EditText              oldPasswordInput       = null;
    EditText              newPasswordInput       = null;
    EditText              confirmPasswordInput   = null;
    private Button        submitButton           = null;
    Resources  resources = null;
    /**
     * Shared store holding "password fragment height", which KeyboardLayoutListener reads as an
     * integer string.
     */
    MiscDataStore preferences = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = (MiscDataStore) new DataStoreHub(getActivity()).getStore(5);
        // Reset to -1 so the next layout pass records the full height anew.
        // KeyboardLayoutListener's parseInt needs this value present before the listener runs.
        preferences.put("password fragment height", "-1");
        // Kept so the listeners can build messages without reaching the activity.
        resources = getActivity().getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_repassword_fragment, container, false);
        rootView = view;
        oldPasswordInput = (EditText) view.findViewById(R.id.old_password);
        newPasswordInput = (EditText) view.findViewById(R.id.new_password_1);
        confirmPasswordInput = (EditText) view.findViewById(R.id.new_password_2);

        submitButton = (Button) view.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        // Bound after the three inputs are found, because each listener reads its field through
        // the fragment.
        bindFocusListeners();
        return view;
    }

    @Override
    public void onFragmentReady() {
    }

    /**
     * Returns "e" for null or empty, "w" for a length outside 6 to 40, "n" when the derived key
     * differs from the stored password, or "ok". Example: "abc" gives "w" without touching
     * storage.
     */
    final String checkOldPassword(String oldPassword) {
        String result = "ok";

        if (oldPassword == null || oldPassword.isEmpty()) {
            result = "e";
        } else if (oldPassword.length() < 6 || oldPassword.length() > 40) {
            result = "w";
        } else {
            // The stored password is compared with AccountController.derivePasswordKey of the
            // input, not with the plain text.
            DataStoreHub config = new DataStoreHub(getActivity(), 0);
            ProfileStore profileStore = (ProfileStore) config.getCurrentStore();
            String predefinedPass = profileStore.getPassword();
            if (!AccountController.derivePasswordKey(oldPassword).equals(predefinedPass)) {
                result = "n";
            }
        }

        return result;
    }

    /**
     * Same codes as checkOldPassword for "e" and "w", but "d" when the derived key equals the
     * stored one, since the new password must differ.
     */
    final String checkNewPassword(String newPassword) {
        String result = "ok";

        if (newPassword == null || newPassword.isEmpty()) {
            result = "e";
        } else if (newPassword.length() < 6 || newPassword.length() > 40) {
            result = "w";
        } else {
            DataStoreHub config = new DataStoreHub(getActivity(), 0);
            ProfileStore profileStore = (ProfileStore) config.getCurrentStore();
            String predefinedPass = profileStore.getPassword();
            if (AccountController.derivePasswordKey(newPassword).equals(predefinedPass)) {
                result = "d";
            }
        }

        return result;
    }

    /**
     * Returns "w" for empty input or a text that differs from the new-password field, otherwise
     * "ok". The comparison uses String.equals, so case counts.
     */
    final String checkConfirmPassword(String repeatedPassword) {
        String result = "ok";

        if (repeatedPassword == null || repeatedPassword.isEmpty()) {
            result = "w";
        } else {
            // Compares against the field's current text, so editing the new password after
            // confirming can make this fail on submit.
            String password = newPasswordInput.getText().toString();
            if (!password.equals(repeatedPassword)) {
                result = "w";
            }
        }

        return result;
    }

    private void bindFocusListeners() {
        oldPasswordInput.setOnFocusChangeListener(new OldPasswordFocusListener(this));
        newPasswordInput.setOnFocusChangeListener(new NewPasswordFocusListener(this));
        confirmPasswordInput.setOnFocusChangeListener(new ConfirmPasswordFocusListener(this));
    }

    final void showError(EditText inputText, String message) {
        // A null message clears the error shown on the field.
        inputText.setError(message);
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
        getActivity().setTitle(3);
        // Registered here because rootView exists only after onCreateView.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                String oldPassword = oldPasswordInput.getText().toString();
                String newPassword = newPasswordInput.getText().toString();
                String repeatedPassword = confirmPasswordInput.getText().toString();

                // The && short-circuits, so a failing old password skips the later checks. The
                // checks only gate submission and set no error text here.
                if (checkOldPassword(oldPassword).equals("ok") && checkNewPassword(newPassword).equals("ok")
                        && checkConfirmPassword(repeatedPassword).equals("ok")) {
                    String passcode = newPasswordInput.getText().toString();
                    Logger.logWithTag("SettingsRePasswordFragment", "Click repassword button");
                    // The flow receives the derived key, the same form the checks compare against
                    // the stored password.
                    String passwordKey = AccountController.derivePasswordKey(passcode);
                    new PasswordSubmitTask(this, getActivity(), passwordKey).setAutoProceed(true).setAutoConfirm(true).execute();
                }
                break;
            default:
                break;
        }
    }

    /**
     * INVISIBLE keeps the button's space in the layout, so hiding it does not move the fields
     * around it.
     */
    final void setSubmitVisible(boolean b) {
        if (b) {
            submitButton.setVisibility(Button.VISIBLE);
        } else {
            submitButton.setVisibility(Button.INVISIBLE);
        }
    }
}
