package com.dradavel.haoyunlai.entry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.mainframe.BaseFragment;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.MiscDataStore;

/**
 * Page 6: moves a signed-in account to this phone. The login page sends here for a migration;
 * the upgrade route comes back here after the new thermometer and product code. "login senario"
 * holds which of the two the server is asked for.
 */
public class MigratePhoneFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.migrate_phone_fragment, container, false);

        ((EntryActivity) getActivity()).showPageToolbar(rootView, R.string.migrate_phone)
                .setNavigationOnClickListener(new MigratePhoneCancelListener(this, getActivity()));
        rootView.findViewById(R.id.btn_migrate).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        MiscDataStore miscStore = (MiscDataStore) new DataStoreHub(getActivity()).getStore(5);
        // An upgrade sends the thermometer paired on this phone; a migration keeps the account's.
        new MigratePhoneSignInFlow(this, getActivity(), miscStore.get("login senario"),
                miscStore.get("tmp bbt id"), getActivity()).setAutoProceed(true).execute();
    }
}
