/*
 * Orders dates ascending by millisecond time. CachedDayEntryStore.getMeasuredDays uses it to sort
 * its day list.
 */
package com.dradavel.haoyunlai.storage;

import java.util.Comparator;
import java.util.Date;

class DateComparator implements Comparator<Date> {
    final CachedDayEntryStore owner;

    DateComparator(CachedDayEntryStore outter) {
        owner = outter;
    }

    @Override
    public int compare(Date lhs, Date rhs) {
        int ret = 0;
        ret = compareDates(lhs, rhs);
        return ret;
    }

    /**
     * Compares the long values directly rather than subtracting them, so large time differences
     * cannot overflow an int result.
     */
    public int compareDates(Date a, Date b) {
        int result = 0;
        if (a.getTime() < b.getTime()) {
            result = -1;
        } else if (a.getTime() == b.getTime()) {
            result = 0;
        } else {
            result = 1;
        }
        return result;
    }
}
