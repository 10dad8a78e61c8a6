package com.dradavel.haoyunlai.entry;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.account.task.SignUpDialog;
import com.dradavel.haoyunlai.mainframe.BaseFragment;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.MiscDataStore;
import com.dradavel.haoyunlai.util.DateUtil;
import com.rey.material.widget.EditText;

/**
 * Page 5, reached from a product-code scan during registration. Signs up with email and password;
 * the account takes the scanned product code, this phone's id and the paired thermometer.
 */
public class SignEventFragment extends BaseFragment implements View.OnClickListener {

    EditText emailInput = null;
    EditText passwordInput = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sign_event_fragment, container, false);

        ((EntryActivity) getActivity()).showPageToolbar(rootView, R.string.sign_up);
        emailInput = (EditText) rootView.findViewById(R.id.input_email);
        passwordInput = (EditText) rootView.findViewById(R.id.input_password);
        rootView.findViewById(R.id.btn_sign_up).setOnClickListener(this);
        return rootView;
    }

    /**
     * Signs up when the form keeps the sign-in page's rules: a valid email and a password of 6 to
     * 40 characters. A broken rule is shown on its field and nothing is sent.
     */
    @Override
    public void onClick(View v) {
        Resources resources = getResources();
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();

        String emailError = null;
        if (email.isEmpty()) {
            emailError = resources.getString(R.string.please_input, resources.getString(R.string.email));
        } else if (!DateUtil.isValidEmail(email)) {
            emailError = resources.getString(R.string.wrong_input_format, resources.getString(R.string.email));
        }
        String passwordError = null;
        if (password.length() < 6 || password.length() > 40) {
            passwordError = resources.getString(R.string.wrong_input_format,
                    resources.getString(R.string.password_length_6_40));
        }
        emailInput.setError(emailError);
        passwordInput.setError(passwordError);
        if (emailError != null || passwordError != null) {
            return;
        }

        new SignUpDialog(getActivity(), email, password) {
            @Override
            public void onConfirmed(Object value) {
                // The main screen reads this to ask a new member for her cycle instead of pulling
                // data from the server.
                ((MiscDataStore) new DataStoreHub(SignEventFragment.this.getActivity()).getStore(5))
                        .put("sign event", "sign up");
                pageNavigator.navigateTo(100);
            }

            @Override
            public void onError(int errorCode, String description) {
            }
        }.execute();
    }
}
