/*
 * Row for a period that began before now and has not ended: it shows the start date as MM/dd with
 * a period label, as view type 1.
 */
package com.dradavel.haoyunlai.records;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradavel.haoyunlai.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CurrentPeriodRow extends RecordRow {
    /**
     * Uses the default locale and time zone; the label is fixed at construction.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
	private final String startLabel;
	
	public CurrentPeriodRow(Date today) {
		startLabel = dateFormat.format(today);
	}

	@Override
	public View newView(Context context, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.record_period_row, parent, false);
		
        // The shared period-row layout also has cycle and length fields; they are blanked because
        // an ongoing period has neither.
        TextView cycleView = ((TextView) view.findViewById(R.id.row_cycle_text));
        cycleView.setText(null);
        TextView periodView2 = ((TextView) view.findViewById(R.id.row_period_text));
        periodView2.setText(null);
		return bindView(context, view);
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public View bindView(Context context, View view) {
		
        // Only the title is set, so recycled type 1 views keep the blanks that newView put in.
        TextView periodView = ((TextView) view.findViewById(R.id.period_title));
        periodView.setText(startLabel + " - "
                + context.getResources().getString(R.string.mc_period_text));
        return view;
	}

}
