/*
 * Shows and edits one day's entry: a temperature, four checkboxes and a note. onCreate reads the
 * day from the intent extras and calls loadRecord, which fills the views from the store and
 * snapshots the loaded values into the original* fields. The save button deletes the day's record
 * when every input is empty. Otherwise it calls saveRecord, which writes only when hasChanges
 * finds a difference from that snapshot and then reloads to refresh it. Either way a push-records
 * sync action is sent for the day, and the activity finishes with RESULT_OK.
 */
package com.dradavel.haoyunlai.calendar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.e;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.storage.DataManager;
import com.dradavel.haoyunlai.storage.TemperatureRecord;
import com.dradavel.haoyunlai.storage.TemperatureRecordStore;
import com.dradavel.haoyunlai.sync.SyncService;
import com.dradavel.haoyunlai.util.DateUtil;
import com.dradavel.haoyunlai.util.Logger;
import com.rey.material.widget.Button;
import com.rey.material.widget.CheckBox;

import java.util.Date;
import java.util.Locale;

/**
 * Daily input screen for the Calendar
 * 
 */
public class CalendarDetailActivity extends e
{
    /**
     * Kept so the anonymous click listener can pass the activity to SyncService.
     */
    Context mContext = null;
    /**
     * The day being edited, used as the key for every store read, save and delete.
     */
    Date date = null;
    private String title = null;
    private TemperatureRecordStore recordDao = null;
    private Button button = null;
    CheckBox medicineBox = null;
    CheckBox feverBox = null;
    CheckBox alcoholBox = null;
    CheckBox sexBox = null;
    EditText temperatureText = null;
    com.rey.material.widget.EditText noteText = null;
    /**
     * Guards the save handler against re-entry; it is set on entry and cleared before finish.
     */
    boolean saving = false;

    // original values from the current record for comparison
    private boolean originalMedicine = false;
    private boolean originalFever = false;
    private boolean originalAlcohol = false;
    private boolean originalSex = false;
    /**
     * Holds an empty string rather than null when no temperature in range was loaded; hasChanges
     * compares it as text.
     */
    private String originalTemperatureText = null;
    private String originalNote = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_detail_activity);
        mContext = this;

        // Fetched once and reused by load, save and delete.
        recordDao = DataManager.getDayEntryStore();

        Bundle params = getIntent().getExtras();

        // The extras must be present. Without "day", date stays null and is still passed to the
        // store and to DateUtil.formatDate.
        String day = params.getString("day");
        if (day == null)
        {
            // With no day, the toolbar shows the app name instead of a formatted date.
            title = getResources().getString(R.string.app_name);
        }
        else
        {
            date = DateUtil.parseDate(day);
            title = DateUtil.formatDate(date);
        }

        temperatureText = (EditText) findViewById(R.id.temperature_text);

        // listen for updates to the EditText and dismiss the soft keyboard
        // when expected
        temperatureText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                // Both Done and Next hide the keyboard and return true, so the action is consumed
                // and Next does not move focus to another field.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    handled = true;
                }
                return handled;
            }
        });


        noteText = (com.rey.material.widget.EditText) findViewById(R.id.note_text);


        // checkbox controls

        medicineBox = (CheckBox) findViewById(R.id.medicine_checkbox);
        feverBox = (CheckBox) findViewById(R.id.heat_checkbox);
        alcoholBox = (CheckBox) findViewById(R.id.alcohol_checkbox);
        sexBox = (CheckBox) findViewById(R.id.sex_checkbox);

        // Must run after all the view lookups above, since it writes into every field and
        // checkbox.
        loadRecord();

        findViewById(R.id.calendar_detail_save).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Clicks are ignored while a save is in progress.
                if (saving)
                    return;

                saving = true;
                String temperatureValue = temperatureText.getText().toString();
                boolean medicine = medicineBox.isChecked();

                boolean fever = feverBox.isChecked();
                boolean alcohol = alcoholBox.isChecked();
                boolean sex = sexBox.isChecked();
                String note = noteText.getText().toString();

                // determine if there is now any data - if not, don't store a
                // record
                if (isEmptyRecord(temperatureValue, medicine, fever, alcohol, sex, note))
                {
                    // Clearing every input removes the stored day; for example, unticking the only
                    // checked box when there is no temperature or note deletes the record.
                    deleteRecord();
                }
                else
                {
                    // Writes only if something differs from the loaded snapshot.
                    saveRecord(temperatureValue, medicine, fever, alcohol, sex, note);

                }

                // Sent after both delete and save, with the day formatted the same way as the
                // title, so the changed day is pushed in either case.
                SyncService.sendAction(mContext, "com.bbt.syncservice.ACTION_PUSH_RECORDS", new String[]
                { DateUtil.formatDate(date) });
                saving = false;
                // RESULT_OK is set on every save click, including when nothing was written.
                setResult(Activity.RESULT_OK);
                finish();

            }

        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The title from onCreate is applied on each resume; this step is skipped when the layout
        // has no tool_bar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        if (toolbar != null)
        {
            a(toolbar);
            toolbar.setTitle(title);
        }
    }



    @Override
    protected void onStart()
    {
        super.onStart();
        // Each onStart is matched by Logger.endSession in onStop.
        Logger.startSession(this);
    }


    @Override
    protected void onStop()
    {
        super.onStop();
        Logger.endSession(this);
    }


    /**
     * Fills the views from the stored record for date, or from a fresh TemperatureRecord when none
     * exists, and records what was shown in the original* fields that hasChanges compares against.
     */
    private void loadRecord()
    {

        TemperatureRecord record = recordDao.getRecord(date);

        if (record == null)
        {
            record = new TemperatureRecord();
        }

        // Degrees are stored in hundredths, so 3650 becomes 36.50 and is shown as "36.50".
        float temperature = record.getDegrees() / 100f;

        // A value outside the open range 10 to 100, such as 0, leaves the field untouched and the
        // snapshot empty, so a missing temperature reads as blank.
        if (10f < temperature && temperature < 100f)
        {
            // Locale.US keeps a dot as the decimal separator, so Float.parseFloat can read the
            // text back on save.
            String formatedTemperature = String.format(Locale.US, "%.2f", temperature);
            temperatureText.setText(formatedTemperature);

            originalTemperatureText = formatedTemperature;
        }
        else
        {
            originalTemperatureText = "";
        }

        medicineBox.setChecked(record.isMedicine());
        feverBox.setChecked(record.isFever());
        alcoholBox.setChecked(record.isAlcohol());
        sexBox.setChecked(record.isSex());

        // A null note leaves the note field as it was and snapshots an empty string.
        if (record.getNote() != null)
        {
            noteText.setText(record.getNote());
            originalNote = record.getNote();
        }
        else
        {
            originalNote = "";
        }

        originalMedicine = record.isMedicine();
        originalFever = record.isFever();
        originalAlcohol = record.isAlcohol();
        originalSex = record.isSex();
    }

    final boolean isEmptyRecord(String temperature, boolean medicine, boolean fever,
            boolean alcohol, boolean sex, String note)
    {
        // Empty only when the temperature text and note are null or empty and no box is checked;
        // whitespace such as a single space counts as data.
        return (temperature == null || temperature.isEmpty()) && !medicine && !fever && !alcohol
                && !sex && (note == null || note.isEmpty());
    }

    /**
     * Compares the current inputs with the snapshot from loadRecord and logs one tagged line for
     * each field that differs; text is compared exactly, so typing "36.5" over a loaded "36.50"
     * counts as a change.
     */
    private boolean hasChanges(String temperature, boolean medicine, boolean fever,
            boolean alcohol, boolean sex, String note)
    {
        boolean flagsChanged = (medicine != originalMedicine) || (fever != originalFever)
                || (alcohol != originalAlcohol) || (sex != originalSex)
                || ((note != null && originalNote == null) || (note == null && originalNote != null))
                || (note != null && !note.equals(originalNote))
                || ((temperature != null && originalTemperatureText == null) || (temperature == null && originalTemperatureText != null));

        // flagsChanged already covers the null cases; this adds a plain text difference in the
        // temperature.
        boolean changed = flagsChanged
                || (temperature != null && !temperature.equals(originalTemperatureText));

        // Logging happens only when some field changed; each check below mirrors one part of the
        // expression above.
        if (changed)
        {
            if (medicine != originalMedicine)
            {
                Logger.logWithTag("CalendarDetailActivity", "edit medicine status");
            }

            if (fever != originalFever)
            {
                Logger.logWithTag("CalendarDetailActivity", "edit fever status");
            }

            if (alcohol != originalAlcohol)
            {
                Logger.logWithTag("CalendarDetailActivity", "edit alcohol status");
            }

            if (sex != originalSex)
            {
                Logger.logWithTag("CalendarDetailActivity", "edit sex status");
            }

            if ((note != null && originalNote == null) || (note == null && originalNote != null)
                    || (note != null && !note.equals(originalNote)))
            {
                Logger.logWithTag("CalendarDetailActivity", "edit note");
            }

            if ((temperature != null && originalTemperatureText == null)
                    || (temperature == null && originalTemperatureText != null)
                    || (temperature != null && !temperature.equals(originalTemperatureText)))
            {
                Logger.logWithTag("CalendarDetailActivity", "edit temperature");
            }
        }

        return changed;
    }

    final void saveRecord(String temperature, boolean medicine, boolean fever, boolean alcohol,
            boolean sex, String note)
    {
        // Nothing is written when the inputs match the loaded values, so an unchanged save click
        // leaves the store untouched.
        if (hasChanges(temperature, medicine, fever, alcohol, sex, note))
        {
            // Re-read from the store so an existing record is updated in place and keeps its other
            // fields, such as isFromBBT.
            TemperatureRecord record = recordDao.getRecord(date);

            if (record != null)
            {
                float temp = -1f;
                try
                {
                    // Unparsable or empty text, for example on a day with only a checkbox ticked,
                    // leaves temp at -1.
                    temp = Float.parseFloat(temperature);
                }
                catch (NumberFormatException ex)
                {
                }

                // a temperature that came from the BBT device is not
                // overwritten by manual entry
                if (!record.isFromBBT())
                {
                    record.setDegrees(DateUtil.roundToHundredths(temp));
                }

                record.setMedicine(medicine);
                record.setFever(fever);
                record.setAlcohol(alcohol);
                record.setSex(sex);
                record.setNote(note);
                // The modified time is refreshed on every edit of an existing record.
                record.setModifiedTime(DateUtil.now());
            }
            else
            {
                float temp = -1f;
                try
                {
                    temp = Float.parseFloat(temperature);
                }
                catch (NumberFormatException ex)
                {
                }

                // A new record gets the current time for both of its time arguments.
                record =
                        new TemperatureRecord(DateUtil.roundToHundredths(temp), date, medicine, alcohol,
                                fever, sex, false, DateUtil.now(), DateUtil.now(), note);
            }
            recordDao.saveRecord(record);
            // refresh, in case this was an add rather than an edit
            loadRecord();
        }
    }

    final void deleteRecord()
    {
        // Deletes whatever is stored for date; this runs even when no record existed for it.
        recordDao.deleteRecord(date);
    }

}
