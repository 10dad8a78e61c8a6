/*
 * Validates the confirm-password field when it loses focus: the fragment's checkConfirmPassword
 * judges the text, and showError sets or clears the field's error.
 */
package com.dradavel.haoyunlai.settings;

import android.view.View;

import com.dradavel.haoyunlai.R;

class ConfirmPasswordFocusListener implements View.OnFocusChangeListener {

    final SettingsRePasswordFragment fragment;

    ConfirmPasswordFocusListener(SettingsRePasswordFragment outer) {
        fragment = outer;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The text is read on every focus change but is only used when focus is lost.
        String repeatedPass = fragment.confirmPasswordInput.getText().toString();
        if (!hasFocus) {
            String result = fragment.checkConfirmPassword(repeatedPass);
            switch (result) {
                // "w" covers both an empty field and a mismatch with the new-password field, so
                // both show the not-match message.
                case "w":
                    fragment.showError(fragment.confirmPasswordInput, fragment.resources.getString(R.string.password_not_match));
                    break;
                default:
                    // Any other result ("ok") clears the error by passing null.
                    fragment.showError(fragment.confirmPasswordInput, null);
                    break;
            }
        }
    }

}
