/*
 * Year header row, view type 2, showing the year given to its constructor.
 */
package com.dradavel.haoyunlai.records;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradavel.haoyunlai.R;

public class SectionRow extends RecordRow {
	
    @Override
    public View newView(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(
                R.layout.record_section_row, parent, false);
        return bindView(context, view);
    }

    @Override
    public int getType() {
        return 2;
    }
    
    private int year;
    
    public SectionRow(int year){
    	this.year = year;
    }

    @Override
    public View bindView(Context context, View view) {
        TextView textView = ((TextView) view.findViewById(R.id.section_title));
        // Concatenation turns the int into text; each bind writes this row's year into a recycled
        // section view.
        textView.setText("" + year);
        return view;
    }
}
