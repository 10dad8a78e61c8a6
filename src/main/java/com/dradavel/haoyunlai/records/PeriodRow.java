/*
 * Row for a finished period, as view type 0. It shows the start and end as MM/dd, its length in
 * days, and the cycle length that RecordList sets after the row is built.
 */
package com.dradavel.haoyunlai.records;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PeriodRow extends RecordRow {
	
    private final String startLabel;
    /**
     * Stays 0 until setCycleLength is called, and 0 hides the cycle text.
     */
    private long cycleLength;

	public void setCycleLength(long diffDays) {
		this.cycleLength = diffDays;
	}

	private final String endLabel;
	private long period;
	private final Date startDate;
	private final Date endDate;
	
    public PeriodRow(Date start, Date end) {
    	this.startDate = start;
    	this.endDate = end;
    	// The +1 counts both the first and the last day of the period.
    	period = DateUtil.daysBetween(end, start) + 1;
    	setPeriod(period);
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
        startLabel = sdf.format(startDate);
        endLabel = sdf.format(endDate);
    }

    @Override
    public View newView(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(
                R.layout.record_period_row, parent, false);
        return bindView(context, view);
    }

    @Override
    public View bindView(Context context, View view) {
    	
    	TextView periodView = ((TextView) view.findViewById(R.id.period_title));
        periodView.setText(startLabel + " - " + endLabel);
        TextView cycleView = ((TextView) view.findViewById(R.id.row_cycle_text));
        // Setting null for values that are not positive clears text left in a recycled view.
        cycleView.setText(cycleLength > 0 ? context.getString(R.string.day, cycleLength) : null);
        TextView periodView2 = ((TextView) view.findViewById(R.id.row_period_text));
        periodView2.setText(period > 0 ? context.getString(R.string.day, period) : null);
        return view;
    }

    @Override
    public int getType() {
        return 0;
    }

	private void setPeriod(long period) {
		this.period = period;
	}
}
