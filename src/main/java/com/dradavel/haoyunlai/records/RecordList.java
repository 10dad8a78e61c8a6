/*
 * Turns period records into list rows, newest first. It walks the records in the given order and
 * adds a year section row whenever the year changes. Past periods become PeriodRows and an ongoing
 * one a CurrentPeriodRow; records starting after now are skipped. The title and dashboard rows go
 * last, and the reverse then puts the dashboard first, then the title, then each year's section
 * above its rows.
 */
package com.dradavel.haoyunlai.records;

import com.dradavel.haoyunlai.cycle.PeriodRecord;
import com.dradavel.haoyunlai.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class RecordList extends ArrayList<RecordRow> {
	
    public RecordList(ArrayList<PeriodRecord> periodStores) {
        Date today = new Date();
        int sectionYear = 0;
        int cycleLengthSum = 0;
        int cycleLengthCount = 0;
        int periodLengthCount = 0;
        int periodLengthSum = 0;
        for (int i = 0; i < periodStores.size(); i++) {
            // Periods that start after now are predictions, left out of the rows and averages.
            if (periodStores.get(i).getStart().getTime() >= today.getTime()) {
                continue;
            }
        	Calendar current = Calendar.getInstance();
        	current.setTime(periodStores.get(i).getStart());
            // A year's section row is added after that year's rows; the final reverse puts it
            // above them.
            if (sectionYear != current.get(Calendar.YEAR)) {
                if (sectionYear != 0) {
                    add(new SectionRow(sectionYear));
                }
                sectionYear = current.get(Calendar.YEAR);
            }
            long startTime = periodStores.get(i).getStart().getTime();
    		// The gap from the previous record's start to this one is the previous period's cycle
    		// length. It goes to the last PeriodRow added, because this record's row is not added
    		// yet.
    		if(i > 0){
    			long previousTime = periodStores.get(i - 1).getStart().getTime();
    			long cycleLength = DateUtil.daysBetween(new Date(startTime), new Date(previousTime));
    			for (int j = this.size() - 1; j >= 0; j--) {
    				if (this.get(j) instanceof PeriodRow) {
    					((PeriodRow)this.get(j)).setCycleLength(cycleLength);
    					cycleLengthCount += 1;
    					cycleLengthSum += cycleLength;
    					break;
    				}
    			}
    		}
            
    		if (periodStores.get(i).getStart().getTime() < today.getTime() && periodStores.get(i).getEnd().getTime() < today.getTime()) {
    			
    			RecordRow periodRow = new PeriodRow(periodStores.get(i).getStart(), periodStores.get(i).getEnd());
    			add(periodRow);
    			periodLengthCount++;
        		periodLengthSum += DateUtil.daysBetween(periodStores.get(i).getEnd(), periodStores.get(i).getStart()) + 1;				
            } else if(periodStores.get(i).getStart().getTime() < today.getTime() && periodStores.get(i).getEnd().getTime() >= today.getTime()){
            	RecordRow currentRow = new CurrentPeriodRow(periodStores.get(i).getStart());
            	add(currentRow);
            }
        }
        
        // Closes the last year; with no past records sectionYear is still 0, so the section row
        // shows 0.
        add(new SectionRow(sectionYear));
        
        RecordRow titleRow = new TitleRow();
        add(titleRow);
        
        // Rounded mean: for example, lengths 5, 6 and 6 give 17/3 = 5.67, which rounds to 6. With
        // no data the result is 0, and DashboardRow replaces it with the store's average.
        int averagePeriod = periodLengthSum != 0 && periodLengthCount != 0 ? Math.round((float)periodLengthSum/periodLengthCount) : 0;
        int averageCycle = cycleLengthSum != 0 && cycleLengthCount != 0?  Math.round((float)cycleLengthSum/cycleLengthCount) : 0;
        RecordRow dashboardRow = new DashboardRow(averagePeriod, averageCycle);
        add(dashboardRow);
        Collections.reverse(this);

    }
}
