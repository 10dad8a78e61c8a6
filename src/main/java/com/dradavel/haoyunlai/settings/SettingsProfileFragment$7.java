package com.dradavel.haoyunlai.settings;

import android.graphics.Color;

import com.dradavel.haoyunlai.util.DateUtil;
import com.rey.material.app.DatePickerDialog;

import java.util.Date;

/**
 * Date picker for the profile page. It writes straight into the fragment's dateText and dateView
 * fields.
 */
class SettingsProfileFragment$7 extends DatePickerDialog.Builder {

    final SettingsProfileFragment fragment;

    SettingsProfileFragment$7(SettingsProfileFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void a(com.rey.material.app.e dialog){
        DatePickerDialog dialogDlg = (DatePickerDialog)dialog.getDialog();

        fragment.dateText.setText(DateUtil.formatDate(new Date(dialogDlg.getDate())));
        fragment.dateView.setBackgroundColor(Color.parseColor("#CCCCCC"));
        fragment.dateView.invalidate();

        super.a(dialog);
    }


    @Override
    public void b(com.rey.material.app.e dialog){

        // This path empties the date text. Both paths reset the background to the same grey.
        fragment.dateText.setText(null);
        fragment.dateView.setBackgroundColor(Color.parseColor("#CCCCCC"));
        fragment.dateView.invalidate();

        super.b(dialog);
    }
}
