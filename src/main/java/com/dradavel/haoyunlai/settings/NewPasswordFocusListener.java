/*
 * Validates the new-password field when it loses focus by mapping the code from the fragment's
 * checkNewPassword to an error message on that field. A passing value clears any earlier error.
 */
package com.dradavel.haoyunlai.settings;

import android.view.View;

import com.dradavel.haoyunlai.R;

class NewPasswordFocusListener implements View.OnFocusChangeListener {

    final SettingsRePasswordFragment fragment;

    NewPasswordFocusListener(SettingsRePasswordFragment outer) {
        fragment = outer;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        String newPass = fragment.newPasswordInput.getText().toString();
        if (!hasFocus) {
            String result = fragment.checkNewPassword(newPass);
            switch (result) {
                // "e" means the field is empty, and the message asks for a 6 to 40 character
                // password.
                case "e":
                    String text = fragment.resources.getString(R.string.password_length_6_40);
                    fragment.showError(fragment.newPasswordInput, fragment.resources.getString(R.string.please_input, text));
                    break;
                // "w" means the length is below 6 or above 40. The same length text fills the
                // format message.
                case "w":
                    text = fragment.resources.getString(R.string.password_length_6_40);
                    fragment.showError(fragment.newPasswordInput, fragment.resources.getString(R.string.wrong_input_format, text));
                    break;
                // "d" means the derived key of the new password equals the stored one, so it
                // matches the current password.
                case "d":
                    fragment.showError(fragment.newPasswordInput, fragment.resources.getString(R.string.the_same_as_old));
                    break;
                // "ok" clears the error.
                default:
                    fragment.showError(fragment.newPasswordInput, null);
                    break;
            }
        }
    }
}
