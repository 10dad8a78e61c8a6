package com.dradavel.haoyunlai.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the fragment it was built for; onReceive reacts to no broadcast.
 */
class DateChangeReceiver extends BroadcastReceiver {
    final CalendarFragment fragment;
    
    DateChangeReceiver(CalendarFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
