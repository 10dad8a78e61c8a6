/*
 * Holds one period's start and end dates; getRecordPairs only builds one when the start is on or
 * before the end.
 */
package com.dradavel.haoyunlai.cycle;

import java.util.Date;

public class PeriodRecord {
    final Date start;
    final Date end;

    /**
     * Keeps the given Date objects without copying or null checks, so later changes to them show
     * through the getters.
     */
    public PeriodRecord(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }
}
