/*
 * Header row showing the average period and cycle lengths, as view type 4.
 */
package com.dradavel.haoyunlai.records;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.storage.DataManager;

public class DashboardRow extends RecordRow {
	
    private final int averagePeriod;
    private final int averageCycle;
    
    /**
     * Takes both averages straight from the record store.
     */
    public DashboardRow() {
		this.averagePeriod = DataManager.getRecordStore().getAveragePeriod();
    	this.averageCycle = DataManager.getRecordStore().getAverageCycle();
    }
    
    /**
     * Any value of zero or below falls back to the store's average. For example, DashboardRow(0,
     * 28) uses the store's period average and keeps 28 for the cycle.
     */
    public DashboardRow(int averagePeriod, int averageCycle) {
    	this.averagePeriod = averagePeriod > 0 ? averagePeriod : DataManager.getRecordStore().getAveragePeriod();
    	this.averageCycle = averageCycle > 0 ? averageCycle : DataManager.getRecordStore().getAverageCycle();
    }

    @Override
    public View newView(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(
                R.layout.record_dashboard_row, parent, false);
        TextView periodText = ((TextView) view.findViewById(R.id.avg_period_text));
        periodText.setText(context.getString(R.string.avg_period, averagePeriod));
        TextView cycleText = ((TextView) view.findViewById(R.id.avg_cycle_text));
        cycleText.setText(context.getString(R.string.avg_cycle, averageCycle));
        return view;
    }

    @Override
    public View bindView(Context context, View view) {
        return view;
    }

    @Override
    public int getType() {
        return 4;
    }
}
