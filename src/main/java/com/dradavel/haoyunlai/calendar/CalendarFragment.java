/*
 * Hosts the calendar tab: a month view driven by CalendarController and a panel for the selected
 * day, linked to each other when the view is built. The content is rebuilt on a new thread when
 * the view is created, when the day record screen returns and when the tab is reloaded. While the
 * fragment is resumed, refresh and date-change broadcasts go to a DateChangeReceiver bound to it.
 */
package com.dradavel.haoyunlai.calendar;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.mainframe.BaseFragment2;
import com.dradavel.haoyunlai.util.DateUtil;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.Date;

/**
 * The calendar tab: the month view with cycle marks above the panel for the selected day.
 */
public class CalendarFragment extends BaseFragment2 {

    /**
     * Sent by refreshCalendar; the receiver is registered only between onResume and onPause, so a
     * paused tab does not receive it.
     */
    static final String ACTION_REFRESH_CALENDAR = "com.dradavel.haoyunlai.calendar.ACTION_REFRESH_CALENDAR";

    CalendarController calendarController = null;
    CalendarPanel calendarPanel = null;
    private DateChangeReceiver dateChangeReceiver = null;

    /**
     * Asks a shown calendar tab to read its data again.
     */
    public static void refreshCalendar(Context context) {
        // setPackage limits delivery to this app's receivers.
        context.sendBroadcast(new Intent(ACTION_REFRESH_CALENDAR).setPackage(context.getPackageName()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_fragment, container, false);
        calendarController = new CalendarController(this,
                (MaterialCalendarView) view.findViewById(R.id.calendar_view),
                (CardView) view.findViewById(R.id.calendar_card));
        calendarPanel = new CalendarPanel(this, (CardView) view.findViewById(R.id.edit_container));
        // The panel and the controller refer to each other: the panel drives the controller and
        // hears its day changes.
        calendarPanel.setCalendarController(calendarController);
        calendarController.setDayChangeListener(calendarPanel);
        Date today = DateUtil.today();
        // Both start on today before the first refresh, so the first load has a day to fill.
        calendarController.setupCalendar(today);
        calendarPanel.setDay(today);
        refreshContent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver on each resume, paired with the unregister in onPause; without that
        // pairing the registration would leak.
        dateChangeReceiver = new DateChangeReceiver(this);
        IntentFilter filter = new IntentFilter(ACTION_REFRESH_CALENDAR);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        // From API 33 the receiver is registered as not exported, so only this app's broadcasts
        // and system ones such as the date change reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(dateChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(dateChangeReceiver, filter);
        }
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(dateChangeReceiver);
        super.onPause();
    }

    public FragmentManager getSupportFragmentManager() {
        return z().getSupportFragmentManager();
    }

    /**
     * Opens the day record screen for the day.
     */
    public void startEditing(CalendarDay day) {
        Intent intent = new Intent(getActivity(), CalendarDetailActivity.class);
        intent.putExtra("day", DateUtil.formatDate(day.getDate()));
        // Neither the request code nor the result code is checked; any return refreshes the
        // content.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshContent();
    }

    /**
     * Rebuilds the marks and the panel off the UI thread, then redraws them.
     */
    public void refreshContent() {
        // Each call starts its own thread, so calls made close together run side by side.
        new Thread(new CalendarRefresher(this)).start();
    }

    @Override
    public void reload() {
        // Reached through BaseFragment2.refresh when MainActivity shows this tab again.
        refreshContent();
    }
}
