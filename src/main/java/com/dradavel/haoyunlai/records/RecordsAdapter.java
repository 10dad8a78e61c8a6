/*
 * Feeds RecordRow objects to the pinned-section list: each row inflates its own view or refills a
 * recycled one, and its type decides which recycled views it receives.
 */
package com.dradavel.haoyunlai.records;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

class RecordsAdapter extends ArrayAdapter<RecordRow> implements com.hb.views.b_2 {
	final RecordsFragment fragment;
    private ArrayList<RecordRow> rows;

    public RecordsAdapter(RecordsFragment fragment, Context context, ArrayList<RecordRow> data) {
        super(context, 0, data);
        this.fragment = fragment;
        this.rows = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view comes from a row of the same type, so bindView can rely on that layout.
        return convertView == null ? rows.get(position).newView(
                getContext(), parent) : rows.get(position)
                .bindView(getContext(), convertView);
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every getType value from 0 to 4; adding a row type means raising this count.
        return 5;
    }

    // only the title row type stays pinned
    @Override
	public boolean mz(int position) {
		if(position == 3) {
			return true;
		} else {
			return false;
		}
	}
    
}
