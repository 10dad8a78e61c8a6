/*
 * Reloads the controller's decorator dates and the panel's day data on the calling thread, then
 * redraws both.
 */
package com.dradavel.haoyunlai.calendar;

class CalendarRefresher implements Runnable {
    final CalendarFragment fragment;

    CalendarRefresher(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.calendarController.refreshDecorators();
        fragment.calendarPanel.reload();
        // Posting keeps the view redraws on the UI thread, whichever thread runs this.
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.calendarController.invalidateCalendar();
                fragment.calendarPanel.invalidate();
            }
        });
    }
}
