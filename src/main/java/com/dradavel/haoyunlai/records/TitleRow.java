/*
 * Fixed title row, view type 3, with no data: newView inflates its layout and bindView leaves it
 * unchanged.
 */
package com.dradavel.haoyunlai.records;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradavel.haoyunlai.R;

public class TitleRow extends RecordRow {

	@Override
	public View newView(Context context, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				R.layout.record_title_row, parent, false);
		return bindView(context, view);
	}

	@Override
	public View bindView(Context context, View view) {
		return view;
	}

	@Override
	public int getType() {
		return 3;
	}

}
