/*
 * Drives the day-detail card under the calendar, which shows the selected day's date, temperature,
 * record icons and period label and offers edit and period actions. CalendarController reports
 * picks through onDaySelected, which fetches that day's record and redraws. reload fetches the
 * record plus the period and cycle date lists that invalidate reads, so a refresh calls reload and
 * then invalidate. updateActions sets periodState, which onClick uses to decide what each period
 * button does; those actions write to the record store and ask the host fragment to refresh. A
 * one-time layout callback sizes the calendar tiles from the editor's height.
 */
package com.dradavel.haoyunlai.calendar;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.cycle.CycleCalculator;
import com.dradavel.haoyunlai.storage.DataManager;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.MiscDataStore;
import com.dradavel.haoyunlai.storage.ReadingHistoryStore;
import com.dradavel.haoyunlai.storage.TemperatureRecord;
import com.dradavel.haoyunlai.util.DateUtil;
import com.dradavel.haoyunlai.util.Logger;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.e;
import com.rey.material.app.SimpleDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarPanel implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, DayChangeListener {
    static String TAG = "CalendarFragment";
    private CalendarController calendarController ;
    private TextView periodLabel = null;

    CalendarDay selectedDay = null;
    private CardView editContainer = null;
    private TextView dateTitle = null;
    private TextView temperatureView = null;
    private Button editButton;
    private Button mensePrimaryButton;
    private Button menseSecondaryButton;
    private ImageView medicineIcon = null;
    private ImageView heatIcon = null;
    private ImageView alcoholIcon = null;
    private ImageView sexIcon = null;
    private ImageView noteIcon = null;
    /**
     * Period action state set by updateActions: 3 for a future day, 4 for a predicted period day,
     * 0 for a recorded period day and 1 for any other day. The initial -1 matches no case in
     * onClick, so the period buttons do nothing before the first redraw.
     */
    private int periodState = -1;
    private TemperatureRecord record = null;
    private Date selectedDate = null;
    /**
     * Filled by loadRecord and read by invalidate; they stay null until reload runs.
     */
    private ArrayList<Date> periodDates =null;
    private ArrayList<Date> periodStartDates =null;
    private ArrayList<Date> eggDates =null;
    private ArrayList<Date> eggPeriodDates = null;
    final CalendarFragment host;
    private Context mContext;

    public CalendarPanel(CalendarFragment fragment, CardView editor){
        host = fragment;
        mContext = fragment.getActivity();
        dateTitle = (TextView) editor.findViewById(R.id.date_title);
        // Shows today's date until a day is selected.
        dateTitle.setText(formatDate(DateUtil.today()));
        temperatureView = (TextView) editor.findViewById(R.id.temperature);
        medicineIcon = (ImageView) editor.findViewById(R.id.medicine);
        heatIcon = (ImageView) editor.findViewById(R.id.heat);
        alcoholIcon= (ImageView) editor.findViewById(R.id.alcohol);
        sexIcon = (ImageView) editor.findViewById(R.id.sex);
        noteIcon = (ImageView) editor.findViewById(R.id.note);
        editButton = (Button) editor.findViewById(R.id.btn_edit_record);
        mensePrimaryButton = (Button) editor.findViewById(R.id.btn_mense_action1);
        menseSecondaryButton = (Button) editor.findViewById(R.id.btn_mense_action2);
        editContainer = (CardView) editor.findViewById(R.id.edit_container);
        periodLabel = (TextView) editor.findViewById(R.id.period_label);
        editButton.setOnClickListener(this);
        mensePrimaryButton.setOnClickListener(this);
        menseSecondaryButton.setOnClickListener(this);
        // Tile sizing needs the editor's measured height, so it waits for a layout pass; see
        // onGlobalLayout.
        editContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);

    }

    public void setDay(Date date){
        // Only sets the day that reload will load; selectedDate, record and the date lists change
        // when reload runs.
        selectedDay = new CalendarDay(date);
    }
    public Context getContext(){
        return host.getActivity();
    }
    
    public FragmentManager getSupportFragmentManager(){
        return host.getSupportFragmentManager();
    }

    public void setCalendarController(CalendarController controller){
        calendarController = controller;
    }
    private String formatDate(Date d){
        return new SimpleDateFormat("yyyy/MM/dd").format(d);
    }
    
    @Override
    public void onDaySelected(CalendarDay date){
        // A null day is stored, but the previous selectedDate and record stay and nothing is
        // redrawn. The date lists are not re-read here, so invalidate uses those from the last
        // reload.
        selectedDay = date;
        if( selectedDay != null ){
            selectedDate = selectedDay.getDate();
            record = DataManager.getDayEntryStore().getRecord(selectedDate);
            invalidate();
        }
    }
    
    public void reload(){
        loadRecord(selectedDay.getDate());
    }

    public void invalidate() {
        // Once a controller is set, reload must have filled the date lists before this runs, since
        // updatePeriodLabel reads periodDates, eggDates and eggPeriodDates directly.
        updateActions(selectedDate, periodDates, periodStartDates);
        updateEditButton(selectedDate);
        updatePeriodLabel(selectedDate);
        dateTitle.setText(formatDate(selectedDate));
        if (record == null){

        } 
        // Degrees are stored in hundredths, so 3675 is shown as 36.75. Zero or negative values
        // show the no-data text in light grey instead.
        if ( record != null && record.getDegrees() > 0){
            temperatureView.setText(String.format("%.2f",(float)record.getDegrees()/100.0f));
            temperatureView.setTextColor(Color.parseColor("#000000"));
        }else {
            temperatureView.setText(getContext().getString(R.string.calendar_bottom_nodata));
            temperatureView.setTextColor(Color.parseColor("#EEEEEE"));
        }
        
        if (record != null ){
            setVisible(medicineIcon, record.isMedicine());
            setVisible(alcoholIcon, record.isAlcohol());
            setVisible(sexIcon,record.isSex());
            setVisible(heatIcon,record.isFever());
            // The note icon appears only for a non-null, non-empty note.
            setVisible(noteIcon, record.getNote() == null || record.getNote().isEmpty() ? false : true);
        } else {
            setVisible(medicineIcon,false);
            setVisible(alcoholIcon,false);
            setVisible(sexIcon,false);
            setVisible(heatIcon,false);
            setVisible(noteIcon, false);
        }
    }
    
    /**
     * Does not redraw; callers such as CalendarRefresher follow with invalidate.
     */
    private void loadRecord(Date date) {
        ReadingHistoryStore store = DataManager.getRecordStore();
        selectedDate = date;
        record = DataManager.getDayEntryStore().getRecord(date);
        periodDates =store.getPeriodDays();
        // Holds predicted period days; updateActions treats a match as state 4.
        periodStartDates =store.getPredictedPeriodDays();
        eggDates = CycleCalculator.getOvulationDays();
        eggPeriodDates = CycleCalculator.getFertileDays();
    }
    
    private void updatePeriodLabel(Date date){
        if (calendarController != null){
            // Checked in this order, so a day in several lists gets the first label that matches:
            // period, then ovulation, then fertile window. Date.equals compares exact instants, so
            // the selected date must carry the same time of day as the stored dates.
            if (periodDates.contains(date)) {
                periodLabel.setText(getContext().getText(R.string.mc_period_text));
            }else if (eggDates.contains(date)){
                periodLabel.setText(getContext().getText(R.string.egg_day_text));
            }else if(eggPeriodDates.contains(date)){
                periodLabel.setText(getContext().getText(R.string.egg_period_text));
            }else {
                periodLabel.setText(null);
            }
        }
    }
    
    private void setVisible(View view,boolean visible){
        if (visible){
            view.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps each icon's space, so the icon row does not shift.
            view.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btn_edit_record:
                openEditor();
                break;
            case R.id.btn_mense_action1:
                // States 3 and -1 have no primary action, and only states 0 and 1 have a secondary
                // one.
                switch( periodState){
                    case 0: // in mc frame
                        showEditDialog();
                    break;
                    case 1: //new mc 
                        startNewPeriod();
                        Logger.logWithTag(TAG, "start a new period");
                        break;
                    case 4: // mc start day
                        confirmMcPeriod();
                        Logger.logWithTag(TAG, "confirm a mc period");
                        break;
                }
                break;
            case R.id.btn_mense_action2:
                switch( periodState){
                    case 0: // mc frame
                        confirmDeletePeriod();
                        break;
                    case 1: // new mc
                        Logger.logWithTag(TAG, "end a new period");
                        endNewPeriod();
                        break;
                }
                break;
        }
    }

    /**
     * Hands the selected day to the host fragment; updateEditButton disables this button for days
     * after today.
     */
    private void openEditor(){
        host.startEditing(selectedDay);
    }

    private void confirmDeletePeriod(){
        showDeleteDialog();
    }

    private void confirmMcPeriod(){
        // Same store call as startNewPeriod; only the state that leads here differs.
        DataManager.getRecordStore().storeMCPeriodStartDay(selectedDay.getDate());
        host.refreshContent();
    }

    private void startNewPeriod(){
        DataManager.getRecordStore().storeMCPeriodStartDay(selectedDay.getDate());
        host.refreshContent();
    }

    private void endNewPeriod(){
        DataManager.getRecordStore().storeMCPeriodEndDay(selectedDay.getDate());
        host.refreshContent();
    }

    void savePeriod(Date start, Date end ) {
        ReadingHistoryStore store = DataManager.getRecordStore();
        // The start is stored before the end, and the host then refreshes once for both.
        store.storeMCPeriodStartDay(start);
        store.storeMCPeriodEndDay(end);
        host.refreshContent();
    }

    Date findPeriodBoundary(Date date, String type){
        ReadingHistoryStore store = DataManager.getRecordStore();
        // A null date, a null type or any type other than "start" or "end" gives null.
        if (date == null || type==null || 
                !(type.equals("start") || type.equals("end"))){
            return null;
        }
        ArrayList<Date> starts = store.getPeriodStarts();
        ArrayList<Date> ends = store.getPeriodEnds();
        // Starts and ends are paired by index up to the shorter list, so with three starts and two
        // ends only two pairs are checked.
        int count = starts.size() > ends.size() ? ends.size() : starts.size();
        for(int i = 0; i < count; i ++){
            Date s = starts.get(i);
            Date e = ends.get(i);
            // Matches the first pair where both daysBetween(date, start) and daysBetween(end,
            // date) are zero or more.
            if (DateUtil.daysBetween(date, s) >=0 && 
                DateUtil.daysBetween(e, date) >= 0){
                if (type.equals("start")){
                    return s;
                }else {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Both dialogs receive this panel. The edit dialog opens from state 0's primary button, and
     * the delete dialog from its secondary button.
     */
    private void showDeleteDialog(){
        SimpleDialog.Builder builder = new DeletePeriodDialog(this);
        builder.nr(R.layout.confirm_delete_mc_period);
        builder.u(getContext().getString(R.string.confirm_delete_mc_period_title));
        builder.v(getContext().getString(R.string.OK));
        builder.w(getContext().getString(R.string.cancel));
        e.b(builder).a(getSupportFragmentManager(), null);
    }
    private void showEditDialog(){
        SimpleDialog.Builder builder = new EditPeriodDialog(this);
        builder.nr(R.layout.mc_period_change_dialog);
        builder.u(getContext().getString(R.string.mc_edit_dialog_tile));
        builder.v(getContext().getString(R.string.save));
        builder.w(getContext().getString(R.string.cancel));
        e.b(builder).a(getSupportFragmentManager(), null);
    }

    /**
     * Walks consecutive pairs of period starts. It returns the earlier date of the first pair that
     * brackets the given date, rebuilt from its day key. With fewer than two dates it returns
     * null.
     */
    final Date previousPeriodEnd(Date date){
        ReadingHistoryStore db = DataManager.getRecordStore();
        ArrayList<Date> dates = db.getPeriodStarts(); 
        for(int i = 1; i < dates.size(); i++){
            if (DateUtil.daysBetween(date, dates.get(i-1) )>=0 &&
                    DateUtil.daysBetween(dates.get(i), date) > 0){
                return DateUtil.parseDate(DateUtil.formatDate(dates.get(i-1)));
            }        
        }
        return null;
    }

    /**
     * Returns the first period end in list order that passes the check, not necessarily the
     * nearest one.
     */
    final Date nextPeriodStart(Date date ) {
        ReadingHistoryStore db = DataManager.getRecordStore();
        ArrayList<Date> dates = db.getPeriodEnds();
        for (int i = 0; i < dates.size(); i++) {
            if (DateUtil.daysBetween(dates.get(i), date) >= 0) {
                return DateUtil.parseDate(DateUtil.formatDate(dates.get(i)));
            }
        }
        return null;
    }

    private void updateEditButton(Date date){
        // A null date leaves the button as it was.
        if (date != null){
            // Days after the current day cannot be edited. The button is blanked and disabled.
            if( DateUtil.isAfter(date, DateUtil.today())){
                editButton.setText(" ");
                editButton.setEnabled(false);
            }else {
                editButton.setText(getContext().getString(R.string.edit));
                editButton.setEnabled(true);
            }
        }
    }
    
    private void updateActions(Date date, ArrayList<Date> periods, ArrayList<Date> starts){
        // Without a loaded period list, the buttons and periodState stay as they were; with one,
        // date must be non-null.
        if (periods != null ) {
            // Compares against the current instant. updateEditButton compares the day
            // with DateUtil.today() instead.
            if (date.after(new Date())) {
                periodState = 3;
                mensePrimaryButton.setText("");
                mensePrimaryButton.setEnabled(false);
                menseSecondaryButton.setText("");
                menseSecondaryButton.setEnabled(false);
                
            } else if (starts.contains(date)){
                periodState = 4;
                mensePrimaryButton.setText(getContext().getString(R.string.calendar_mc_start));
                mensePrimaryButton.setEnabled(true);
                menseSecondaryButton.setText("");
                menseSecondaryButton.setEnabled(false);
            } else if (periods.contains(date)) {
                periodState = 0;
                mensePrimaryButton.setText(getContext().getString(R.string.calendar_mc_modify));
                mensePrimaryButton.setEnabled(true);
                menseSecondaryButton.setText(getContext().getString(R.string.calendar_mc_delete));
                menseSecondaryButton.setEnabled(true);
            } else {
                periodState = 1;
                mensePrimaryButton.setText(getContext().getString(R.string.calendar_mc_start));
                mensePrimaryButton.setEnabled(true);
                ArrayList<Date> mcDates = DataManager.getRecordStore().getPredictedStarts();
                // The end action is offered when there are no predicted starts or when daysBetween
                // against the first one is negative.
                if (mcDates == null || mcDates.size() <= 0 || DateUtil.daysBetween(date, mcDates.get(0)) < 0){
                    menseSecondaryButton.setText(getContext().getString(R.string.calendar_mc_end));
                    menseSecondaryButton.setEnabled(true);
                }else {
                    menseSecondaryButton.setText("");
                    menseSecondaryButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * A null initDate, as the listeners may pass when there is no neighbouring period, starts the
     * picker on the selected day.
     */
    void showDatePicker(final View src , Date initDate){
        DatePickerDialog.Builder builder = new DatePickerBuilder(this, src);

        Calendar c = Calendar.getInstance();
        c.setTime(initDate != null ? initDate : selectedDay.getDate());
        // Calendar.MONTH is zero-based, and the values go to the builder as day, month, year.
        builder.date(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
        builder.v(getContext().getString(R.string.OK)).w(getContext().getString(R.string.cancel));
        e.b(builder).a(getSupportFragmentManager(), null);
    }

    public void adjustTileSize(){        
        // A missing stored height counts as 0 and leaves the tiles unchanged.
        String sHeight = ((MiscDataStore)new DataStoreHub(mContext)
            .getStore(5))
            .get("fragment height");
        int calendarHeight = Integer.parseInt(sHeight == null ? "0" : sHeight);
        if ( calendarHeight > 0 ) {
            if ( editContainer.getHeight() > 0 ){
                // The height left after the editor and margins of 16, 10 and 16 dp is split into
                // eight tile rows, matching the eight tile heights that setTileSize gives the
                // card. With 1800, an editor of 500 and margins of 32, 20 and 32 px, (1800 - 584)
                // / 8 = 152.
                int tile = (int)((calendarHeight -
                        (
                                DateUtil.dpToPx(mContext, 16f) +
                                        DateUtil.dpToPx(mContext, 10f) + 
                                        editContainer.getHeight() +
                                        DateUtil.dpToPx(mContext, 16f) )
                )/8.0f);
                // calendarController must be set by this point.
                if ( tile > 0 ){
                    calendarController.setTileSize(tile);
                }
            }
        }       
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so that sizing runs on the first layout pass only.
        editContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        adjustTileSize();
    }
}
