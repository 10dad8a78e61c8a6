/*
 * Configures a MaterialCalendarView and keeps its decorators in step with stored period days and
 * with calculated fertile and ovulation days. setupCalendar must run first, because it wires the
 * listener, date limits and formatters and creates the decorators. The set*Dates methods and
 * refreshDecorators then feed those decorators with date lists. When the user picks a day,
 * onDateChanged moves the selection decorator, notifies the registered DayChangeListener and
 * redraws. setTileSize resizes the day tiles and the surrounding card together.
 */
package com.dradavel.haoyunlai.calendar;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.ViewGroup;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.cycle.CycleCalculator;
import com.dradavel.haoyunlai.decorator.BloodDayDecorator;
import com.dradavel.haoyunlai.decorator.CircleDayDecorator;
import com.dradavel.haoyunlai.decorator.HighlightDayDecorator;
import com.dradavel.haoyunlai.decorator.SelectedDayDecorator;
import com.dradavel.haoyunlai.decorator.StrokeCircleDecorator;
import com.dradavel.haoyunlai.decorator.TodayDecorator;
import com.dradavel.haoyunlai.storage.DataManager;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateChangedListener;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;
import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarController implements OnDateChangedListener {
    private StrokeCircleDecorator eggDecorator;
    private HighlightDayDecorator eggPeriodDecorator;
    private SelectedDayDecorator selectionDecorator;
    private CircleDayDecorator periodStartDecorator;
    private BloodDayDecorator periodDecorator;

    private MaterialCalendarView calendarView = null;
    private CardView calendarCard = null;
    private DayChangeListener dayChangeListener;
    /**
     * Counts decorators added through addDecorators; invalidateCalendar does nothing while it is
     * zero, that is, before setupCalendar has run.
     */
    private int decoratorCount = 0;

    /**
     * Copies of the lists last passed to the setters, while the decorators themselves are given
     * the argument lists.
     */
    private ArrayList<Date> eggDates = new ArrayList<Date>();
    private ArrayList<Date> eggPeriodDates = new ArrayList<Date>();
    private ArrayList<Date> periodStartDates = new ArrayList<Date>();
    Context context;
    
    public CalendarController( CalendarFragment fragment, MaterialCalendarView view, CardView card) {
        context = fragment.getActivity();
        this.calendarView = view;
        this.calendarCard = card;
    }
    
    /**
     * Requires setupCalendar to have run, since eggDecorator and the other decorators are null
     * until then.
     */
    public void setEggDates(ArrayList<Date> dates){
        eggDates.clear();
        eggDates.addAll(dates);
        eggDecorator.setDates(dates);
    }
    
    public void setEggPeriodDates(ArrayList<Date> dates){
        eggPeriodDates.clear();
        eggPeriodDates.addAll(dates);
        eggPeriodDecorator.setDates(dates);
    }
    
    /**
     * The first list is kept in periodStartDates and drawn by the blood-day decorator, and the
     * second is drawn by the circle decorator. refreshDecorators passes recorded period days first
     * and entered period days second.
     */
    public void setMarkedDates(ArrayList<Date> starts, ArrayList<Date> ends, ArrayList<Date> end){
        periodStartDates.clear();
        periodStartDates.addAll(starts);
        periodStartDecorator.setDates(ends);
        periodDecorator.setDates(starts);
    }

    public void setDayChangeListener(DayChangeListener listener){
        dayChangeListener = listener;
    }

    public void setupCalendar(Date currentDate) {
        calendarView.setOnDateChangedListener(this);
        calendarView.setShowOtherDates(false);
        calendarView.setDateTextAppearance(R.style.CalendarDayTextAppearance);

        // Set before the decorators are built so that selectionDecorator starts from this date.
        calendarView.setSelectedDate(currentDate);
        // The visible range runs from the first day of the month two months back to about four
        // months ahead; see shiftMonths.
        calendarView.setMinimumDate(shiftMonths(currentDate, -2));
        calendarView.setMaximumDate(shiftMonths(currentDate, +4));
        // An alpha byte of 00 makes the library's own selection highlight fully transparent, so
        // the selected day is marked by selectionDecorator, which onDateChanged keeps current.
        calendarView.setSelectionColor(Color.parseColor("#00E6E6E6"));
        calendarView.setTitleFormatter(new TitleFormatter() {
            SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy MMMM");
            @Override
            public CharSequence format(CalendarDay calendarDay) {
                return monthFormat.format(calendarDay.getDate());
            }
        });


        calendarView.setWeekDayFormatter(new WeekDayFormatter() {
            // Index 0 is a placeholder, so day values 1 to 7, as in java.util.Calendar's SUNDAY to
            // SATURDAY, index the labels directly.
            String[]  weekDayLabels = new String[]{"", context.getString(R.string.calendar_sun),
                    context.getString(R.string.calendar_mon),
                    context.getString(R.string.calendar_tue),
                    context.getString(R.string.calendar_wed),
                    context.getString(R.string.calendar_thu),
                    context.getString(R.string.calendar_fri),
                    context.getString(R.string.calendar_sat)
            };
            @Override
            public CharSequence format(int day) {
                return weekDayLabels[day];
            }
        });

        // Each decorator gets its own addDecorators call, so decoratorCount ends at six.
        TodayDecorator todayDecorator = new TodayDecorator();
        eggDecorator = new StrokeCircleDecorator();
        eggPeriodDecorator = new HighlightDayDecorator();
        periodStartDecorator = new CircleDayDecorator(context);
        periodDecorator = new BloodDayDecorator(context);
        selectionDecorator = new SelectedDayDecorator(calendarView.getSelectedDate());
        addDecorators(eggDecorator);
        addDecorators(eggPeriodDecorator);
        addDecorators(periodStartDecorator);
        addDecorators(periodDecorator);
        addDecorators(selectionDecorator);
        addDecorators(todayDecorator);
    }
    
    public void setTileSize(int sz){
        // Tiles are 98% of sz, truncated, while the card is eight full sz tall: sz 100 gives tiles
        // of 98 and a card height of 800.
        calendarView.setTileSize((int)(sz*0.98));
        ViewGroup.LayoutParams p = calendarCard.getLayoutParams();
        p.height = sz * 8;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        calendarCard.setLayoutParams(p);
        calendarCard.invalidate(); 
    }

    private void addDecorators(DayViewDecorator... decorators) {
        decoratorCount += decorators.length;
        calendarView.addDecorators(decorators);
    }

    private Date shiftMonths(Date date, int nMonths) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // For a negative shift, this moves to day 1 of the current month: on the 15th it adds 1 -
        // 15 = -14 days. Otherwise it adds 0 - 15 = -15 days, landing on the previous month's last
        // day. Calendar then adds the months, clamping the day number to the target month's
        // length.
        c.add(Calendar.DATE, (nMonths < 0? 1: 0) - c.get(Calendar.DATE));
        c.add(Calendar.MONTH, nMonths);
        return c.getTime();
    }

    @Override
    public void onDateChanged(MaterialCalendarView widget, CalendarDay date) {
        // The selection decorator is moved before the listener runs, and the redraw comes last so
        // it shows the new selection.
        selectionDecorator.setSelectedDay(date);
        if (dayChangeListener != null) {
            dayChangeListener.onDaySelected(date);
        }
        invalidateCalendar();
    }
    
    public void refreshDecorators(){
        // Reads every list fresh from storage and from CycleCalculator; setupCalendar must already
        // have created the decorators.
        setMarkedDates(getPeriodDates(),getPeriodEndDates(),getPeriodStartDates());
        setEggPeriodDates(getEggPeriodDates());
        setEggDates(getEggDates());
    }

    
    public void invalidateCalendar(){
        // Skipped until setupCalendar has added decorators.
        if (decoratorCount > 0) {
            calendarView.IA();
        }
    }
    
    public ArrayList<Date> getPeriodDates(){
        return DataManager.getRecordStore().getPeriodDays();
    }
    
    
    public ArrayList<Date> getEggPeriodDates(){
        return CycleCalculator.getFertileDays();
    }
    
    public ArrayList<Date> getEggDates(){
        return CycleCalculator.getOvulationDays();
    }
    
    private ArrayList<Date> getPeriodStartDates(){
        return DataManager.getRecordStore().getPredictedPeriodDays();
    }
    
    private ArrayList<Date> getPeriodEndDates(){
        return DataManager.getRecordStore().getEnteredPeriodDays();
    }
}
