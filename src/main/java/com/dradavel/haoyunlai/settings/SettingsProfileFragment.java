/*
 * Fills the profile form from the profile store, lets the birthday be picked in a date dialog and
 * sends the three field texts to SetUserTask on submit. The birthday moves only as text: the
 * stored value is shown in dateText, the picker writes its choice back there as formatted text and
 * opening the picker parses that text again to preset the dialog. Once the task confirms, the host
 * is popped back to entry 0.
 */
package com.dradavel.haoyunlai.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.account.task.SetUserTask;
import com.dradavel.haoyunlai.mainframe.BaseFragment;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.ProfileStore;
import com.dradavel.haoyunlai.util.DateUtil;
import com.dradavel.haoyunlai.util.Logger;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;

import java.util.Calendar;
import java.util.Date;

/**
 * Settings page 2: the profile form. The names and the birthday are shown from the profile store
 * and sent to the server with SetUserTask, which stores them once the server accepts them.
 */
public class SettingsProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These views are set in onCreateView, and onClick and showDatePicker read them, so both
     * depend on the view having been created first.
     */
    EditText lastNameInput = null;
    EditText firstNameInput = null;
    TextView dateText = null;
    View dateDivider = null;

    public SettingsProfileFragment() {
        // 0-arg default constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_profile_fragment, container, false);
        // The cast holds only while store 0 of the hub is a ProfileStore; any other store would
        // throw ClassCastException here.
        ProfileStore store = (ProfileStore) new DataStoreHub(getActivity(), 0).getCurrentStore();

        lastNameInput = (EditText) view.findViewById(R.id.last_name);
        lastNameInput.setText(store.getLastName());
        firstNameInput = (EditText) view.findViewById(R.id.first_name);
        firstNameInput.setText(store.getFirstName());
        dateText = (TextView) view.findViewById(R.id.birthday);
        // The picker later parses this text, so a stored birthday that DateUtil.parseDate cannot
        // read makes the dialog open without a preset date.
        dateText.setText(store.getBirthday());
        dateText.setOnClickListener(this);
        dateDivider = view.findViewById(R.id.birthday_divider);

        ((Button) view.findViewById(R.id.submit)).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 2 is this page's position in SettingsActivity, and it selects the toolbar title.
        getActivity().setTitle(2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.birthday:
                showDatePicker();
                break;
            case R.id.submit:
                Logger.logWithTag("SettingsProfileFragment", "Click profile save button");
                // The fields are sent as they stand, with no check here; a birthday cleared in the
                // picker goes as an empty string, since a TextView set to null text reads back as
                // empty.
                new SetUserTask(getActivity(), lastNameInput.getText().toString(),
                        firstNameInput.getText().toString(), dateText.getText().toString()) {
                    @Override
                    public void onConfirmed(Object value) {
                        ((SettingsActivity) SettingsProfileFragment.this.getActivity()).popBackStackTo(0);
                    }

                    @Override
                    public void onError(int errorCode, String description) {
                        // Nothing is done on error, and the form stays as it is.
                    }
                }.setAutoProceed(true).setAutoConfirm(true).execute();
                break;
            default:
                break;
        }
    }

    /**
     * Date picker for the birthday. It opens on the birthday shown, and writes straight into
     * dateText and dateDivider.
     */
    private void showDatePicker() {
        // Each override first updates dateText and the divider, then calls super, so the builder's
        // own handling runs after the views show the change.
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder() {
            @Override
            public void a(com.rey.material.app.e dialog){
                DatePickerDialog picker = (DatePickerDialog)dialog.getDialog();

                // The picker's value is taken as milliseconds for a Date and formatted the same
                // way the shown birthday is.
                dateText.setText(DateUtil.formatDate(new Date(picker.getDate())));
                dateDivider.setBackgroundColor(Color.parseColor("#CCCCCC"));
                dateDivider.invalidate();

                super.a(dialog);
            }

            @Override
            public void b(com.rey.material.app.e dialog){

                dateText.setText(null);
                dateDivider.setBackgroundColor(Color.parseColor("#CCCCCC"));
                dateDivider.invalidate();

                super.b(dialog);
            }
        };
        // For a birthday of 5 March 1990, Calendar gives day 5, month 2 (months count from 0) and
        // year 1990, passed in that order; unparseable or empty text skips the preset.
        Date birthday = DateUtil.parseDate(dateText.getText().toString());
        if (birthday != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(birthday);
            builder.date(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
        }
        builder.v(getString(R.string.OK));
        builder.w(getString(R.string.cancel));
        com.rey.material.app.e.b(builder).a(((SettingsActivity) getActivity()).Y(), null);
    }
}
