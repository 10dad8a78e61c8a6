/*
 * Date-picker builder for SettingsRegisterFragment. a(...) writes the chosen date into dateText,
 * and b(...) clears it. Both reset the divider colour before calling the superclass.
 */
package com.dradavel.haoyunlai.settings;

import android.graphics.Color;

import com.dradavel.haoyunlai.util.DateUtil;
import com.rey.material.app.DatePickerDialog;

import java.util.Date;

class SettingsRegisterFragment$7 extends DatePickerDialog.Builder
{
    final SettingsRegisterFragment settingsFragment;

    SettingsRegisterFragment$7(SettingsRegisterFragment fragment)
    {
        settingsFragment = fragment;
    }

    @Override
    public void a(com.rey.material.app.e dialog)
    {
        // The wrapped dialog is cast to DatePickerDialog so its date can be read. getDate() is
        // passed to new Date(long), so it is taken as epoch milliseconds.
        DatePickerDialog dialog2 = (DatePickerDialog) dialog.getDialog();
        
        settingsFragment.dateText.setText(DateUtil.formatDate(new Date(dialog2.getDate())));
        // Sets the divider to fixed gray #CCCCCC, and invalidate() then requests a redraw.
        settingsFragment.dateDivider.setBackgroundColor(Color.parseColor("#CCCCCC"));
        settingsFragment.dateDivider.invalidate();
        super.a(dialog);
    }

    @Override
    public void b(com.rey.material.app.e dialog)
    {
        // Null text empties the date field.
        settingsFragment.dateText.setText(null);
        settingsFragment.dateDivider.setBackgroundColor(Color.parseColor("#CCCCCC"));
        settingsFragment.dateDivider.invalidate();
        // The superclass call comes last, after the fragment's views are updated.
        super.b(dialog);
    }
}
