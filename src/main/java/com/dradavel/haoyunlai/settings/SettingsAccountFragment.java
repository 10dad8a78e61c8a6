/*
 * Shows the account page: the stored email, a profile button and a password button that open
 * positions 2 and 3 of SettingsActivity's page table. The profile button reads "add" or "modify"
 * depending on whether the stored profile has a registration time, and it is relabelled whenever
 * onDataRefresh runs. onCreateView must run first, since it sets the button that updateButtonText
 * writes to.
 */
package com.dradavel.haoyunlai.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.mainframe.BaseFragment;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.ProfileStore;
import com.dradavel.haoyunlai.util.Logger;

public class SettingsAccountFragment extends BaseFragment implements android.view.View.OnClickListener {

    /**
     * Kept from onCreateView so updateButtonText can relabel it later; it stays null until the
     * view is created.
     */
    private Button accountButton =  null;

    public SettingsAccountFragment() {
        // 0-arg default constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle bundle) {
        final View v = inflater.inflate(R.layout.settings_account_fragment,
                container, false);
        DataStoreHub storeHub = new DataStoreHub(getActivity().getApplicationContext(), 0);
        ProfileStore store = (ProfileStore) storeHub.getCurrentStore();
        String email = store.getEmail();

        final TextView emailTV = ((TextView) v.findViewById(R.id.email));
        emailTV.setText(email);

        final Button editProfileDt = (Button) v.findViewById(R.id.edit_profile_data);
        editProfileDt.setOnClickListener(this);
        accountButton = editProfileDt;

        final Button editPassword = (Button) v.findViewById(R.id.password_modify);
        editPassword.setOnClickListener(this);

        updateButtonText();
        return v;
    }

    @Override
    public void onResume(){
        super.onResume();
        // SettingsActivity.setTitle treats 1 as this page's position and shows the account title.
        getActivity().setTitle(1);
    }

    /**
     * A profile counts as registered only when getRegisterTime is non-null; no other field is
     * checked.
     */
    private boolean isRegistered(){
        DataStoreHub storeHub = new DataStoreHub(getActivity());
        ProfileStore profileStore = (ProfileStore) storeHub.getStore(0);
        if (profileStore.getRegisterTime() != null)
            return true;
        else
            return false;
    }

    @Override
    public void onDataRefresh(){
        updateButtonText();
    }

    private void updateButtonText(){

        boolean isRegistered = isRegistered();
        if (!isRegistered){
            accountButton.setText(getActivity().getResources().getString(R.string.add));
        }else{
            accountButton.setText(getActivity().getResources().getString(R.string.modify));
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_profile_data:
                Logger.logWithTag("SettingsAccountFragment", "Click profile edit button");
                // Position 2 is SettingsProfileFragment in SettingsActivity's fragmentSpecs, and
                // position 3 below is SettingsRePasswordFragment.
                pageNavigator.navigateTo(2);
                break;
            case R.id.password_modify:
                Logger.logWithTag("SettingsAccountFragment", "Click password modify button");
                pageNavigator.navigateTo(3);
                break;
        }
    }
}
