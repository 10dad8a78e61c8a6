package com.dradavel.haoyunlai.entry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.mainframe.BaseFragment;

/**
 * Page 1. Sign up starts registration with the thermometer setup (page 4); sign in opens the login
 * page (page 2).
 */
public class WelcomeFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.welcome_fragment, container, false);
        view.findViewById(R.id.btn_sign_up).setOnClickListener(this);
        view.findViewById(R.id.btn_sign_in).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sign_up:
                // 0 sends a successful product-code scan on to the sign-up page.
                ((EntryActivity) getActivity()).setScanRoute(0);
                pageNavigator.navigateTo(4);
                break;
            case R.id.btn_sign_in:
                pageNavigator.navigateTo(2);
                break;
        }
    }
}
