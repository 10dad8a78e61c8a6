package com.dradavel.haoyunlai.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the fragment it was built for on each broadcast it is registered for.
 */
class DateChangeReceiver extends BroadcastReceiver {
    final CalendarFragment fragment;
    
    DateChangeReceiver(CalendarFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refreshContent();
    }
}
