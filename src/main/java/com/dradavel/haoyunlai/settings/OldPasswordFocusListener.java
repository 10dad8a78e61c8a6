/*
 * Validates the old-password field when it loses focus by mapping the code from the fragment's
 * checkOldPassword to an error message on that field. A passing value clears any earlier error.
 */
package com.dradavel.haoyunlai.settings;

import android.view.View;

import com.dradavel.haoyunlai.R;

class OldPasswordFocusListener implements View.OnFocusChangeListener {
    OldPasswordFocusListener(SettingsRePasswordFragment outer) {
        fragment = outer;
    }

    final SettingsRePasswordFragment fragment;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        String oldPass = fragment.oldPasswordInput.getText().toString();
        if (!hasFocus) {
            String result = fragment.checkOldPassword(oldPass);
            switch (result) {
                // "e" means the field is empty, and the message asks for a 6 to 40 character
                // password.
                case "e":
                    String text = fragment.resources.getString(R.string.password_length_6_40);
                    fragment.showError(fragment.oldPasswordInput, fragment.resources.getString(R.string.please_input, text));
                    break;
                // "w" means the length is outside 6 to 40, so the stored password is not
                // consulted.
                case "w":
                    text = fragment.resources.getString(R.string.password_length_6_40);
                    fragment.showError(fragment.oldPasswordInput, fragment.resources.getString(R.string.wrong_input_format, text));
                    break;
                // "n" means the derived key of the input differs from the password in the current
                // profile store.
                case "n":
                    fragment.showError(fragment.oldPasswordInput, fragment.resources.getString(R.string.wrong_password));
                    break;
                // "ok" clears the error.
                default:
                    fragment.showError(fragment.oldPasswordInput, null);
                    break;
            }
        }
    }
}
