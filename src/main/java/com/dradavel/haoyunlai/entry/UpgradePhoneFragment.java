package com.dradavel.haoyunlai.entry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.mainframe.BaseFragment;

/**
 * Page 7: the account may not move to this phone, so it is upgraded with a new thermometer and
 * product code. The route runs through pairing (page 4) and the scan (page 3), which then leads
 * to page 6 to send the upgrade.
 */
public class UpgradePhoneFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.upgrade_phone_fragment, container, false);

        ((EntryActivity) getActivity()).showPageToolbar(rootView, R.string.upgrade_phone);
        rootView.findViewById(R.id.btn_upgrade).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // 1 sends a successful product-code scan on to page 6.
        ((EntryActivity) getActivity()).setScanRoute(1);
        pageNavigator.navigateTo(4);
    }
}
