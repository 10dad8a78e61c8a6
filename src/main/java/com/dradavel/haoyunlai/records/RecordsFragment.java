/*
 * Shows the period history list. onCreateView builds a RecordList from CycleCalculator's record
 * pairs and attaches it through a new RecordsAdapter. reload repeats this with current data, so
 * the list and adapter are rebuilt rather than updated.
 */
package com.dradavel.haoyunlai.records;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hb.views.PinnedSectionListView;
import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.cycle.CycleCalculator;
import com.dradavel.haoyunlai.cycle.PeriodRecord;
import com.dradavel.haoyunlai.mainframe.BaseFragment2;

import java.util.ArrayList;

public class RecordsFragment extends BaseFragment2 {
	
	private static String TAG = RecordsFragment.class.getSimpleName();
	private PinnedSectionListView listView;
	String [] periodStartDates = {"2014/01/02", "2014/02/02", "2014/03/02", "2014/04/02", "2014/05/02", "2014/06/02", "2014/07/02", "2014/08/02", "2014/09/02", "2014/10/02", 
							"2014/11/02", "2015/01/02", "2015/02/02", "2015/03/02", "2015/04/02", "2015/05/02", "2015/06/02"
							};
	String [] periodEndDates = {"2014/01/07", "2014/02/07", "2014/03/07", "2014/04/07", "2014/05/07", "2014/06/07", "2014/07/07", "2014/08/07", "2014/09/07", "2014/10/07", 
			"2014/11/07", "2015/01/07", "2015/02/07", "2015/03/07", "2015/04/07", "2015/05/07", "2015/06/07"
			};
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.records_fragment, container,false);
		// Read on each view creation, so the list reflects the records at that moment.
		ArrayList<PeriodRecord> periodRecords = CycleCalculator.getRecordPairs();
		listView = (PinnedSectionListView) view.findViewById(R.id.listView);
	    listView.setAdapter(new RecordsAdapter(this, getAttachedContext(), new RecordList(periodRecords)));
	    // Together these calls remove the lines between rows, leaving spacing to the row layouts.
	    listView.setDividerHeight(0);
	    listView.setDivider(null);
	    listView.setShadowVisible(false);
	    

		return view;
	}
	
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void reload() {
		// Needs listView from onCreateView, so it works only once the view exists; a new adapter
		// replaces the old one instead of notifying it.
		ArrayList<PeriodRecord> periodRecords = CycleCalculator.getRecordPairs();
		listView.setAdapter(new RecordsAdapter(this, getAttachedContext(), new RecordList(periodRecords)));
	}

}
