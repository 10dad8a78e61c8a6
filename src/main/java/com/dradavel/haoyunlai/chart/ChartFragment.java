/*
 * Shows the temperature chart in a fragment and keeps a landscape twin of itself that shares the
 * same data builder. On first creation, a background task builds a ChartDataBuilder covering 180
 * days back and 190 ahead of now, loads the valid records and creates the twin. The main thread
 * then hands the builder to the TemperatureChart view. Orientation changes add or remove the twin
 * in the full-screen container, and reload waits for the first load before it reloads records and
 * rebuilds the data.
 */
package com.dradavel.haoyunlai.chart;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.cycle.CycleCalculator;
import com.dradavel.haoyunlai.mainframe.BaseFragment2;
import com.dradavel.haoyunlai.storage.DataManager;
import com.dradavel.haoyunlai.storage.TemperatureRecord;
import com.dradavel.haoyunlai.storage.TemperatureRecordStore;
import com.dradavel.haoyunlai.util.Logger;

import java.util.ArrayList;
import java.util.Date;

public class ChartFragment extends BaseFragment2 {

    public TemperatureChart chartView;

    private static String TAG = "ChartFragment";
    /**
     * The landscape copy shares chartData and points at itself, so its own onConfigurationChanged
     * can remove it when the device returns to portrait.
     */
    ChartFragment fullscreenFragment;
    ChartDataBuilder chartData;
    private Handler mHandler;
    /**
     * The orientation this instance was made for; it picks the chart argument and decides which
     * rotations trigger an add or a remove.
     */
    int orientation = Configuration.ORIENTATION_PORTRAIT;
    AsyncTask<Void, Void, Void> loadTask;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {


        final View rootView = inflater.inflate(R.layout.chart_fragment, container, false);
        // The twin is created with landscape, so it builds its TemperatureChart with 32f; the
        // original uses 14f.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            chartView = new TemperatureChart(getActivity(), 14f);
        } else {
            chartView = new TemperatureChart(getActivity(), 32f);
        }
        chartView.setChart((CombinedChart) rootView.findViewById(R.id.chart));
        chartView.setLabels((TextView) rootView.findViewById(R.id.cal_month), (TextView) rootView.findViewById(R.id.cal_month2));
        mHandler = new Handler();

        loadTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // Runs only on the first load. The twin receives a chartData that is already set,
                // so its own task goes straight to binding the view.
                if (chartData == null) {
                    // buildDays comes before invalidate so that records can be placed on days.
                    chartData = new ChartDataBuilder(new Date(), 180, 190);
                    chartData.buildDays();
                    chartData.setRecords(getRecords());
                    chartData.invalidate();

                    fullscreenFragment = new ChartFragment();
                    // The twin references itself; see onConfigurationChanged.
                    fullscreenFragment.fullscreenFragment = fullscreenFragment;
                    fullscreenFragment.chartData = chartData;
                    fullscreenFragment.orientation = Configuration.ORIENTATION_LANDSCAPE;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // onPostExecute runs on the main thread, so the view is bound there once the data
                // is ready.
                chartView.setDataBuilder(chartData);
                chartView.init();
            }
        }.execute();

        return rootView;
    }

    /**
     * Collects one record per measured day from the day-entry store. It keeps only records whose
     * degrees, divided by 100, pass CycleCalculator's temperature check.
     */
    final ArrayList<TemperatureRecord> getRecords() {
        final TemperatureRecordStore recordStore = DataManager.getDayEntryStore();
        final ArrayList<Date> availableDates = recordStore.getMeasuredDays();
        final ArrayList<TemperatureRecord> recordList = new ArrayList<>();
        for (Date day : availableDates) {
            final TemperatureRecord record = recordStore.getRecord(day);
            if (isValidRecord(record)) {
                recordList.add(record);
            }
        }
        return recordList;
    }

    private boolean isValidRecord(final TemperatureRecord record) {
        return (CycleCalculator.isValidTemperature(record.getDegrees() / 100.0f));
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        // While this page is visible, the activity may rotate freely with the sensor; hiding the
        // page leaves that request unchanged.
        if (isVisibleToUser) {
            final Activity a = getActivity();
            if (a != null) {
                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }

        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Acts only when the new orientation differs from this instance's own, and once the first
        // load has made the twin. commitAllowingStateLoss lets the transaction commit even after
        // state has been saved.
        if (orientation != newConfig.orientation && fullscreenFragment != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                z().getSupportFragmentManager()
                        .beginTransaction()
                        .a(R.id.full_container, fullscreenFragment)
                        .commitAllowingStateLoss();
                Logger.logWithTag(TAG, "Landscape view");
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Back in portrait the twin is removed, so the next turn to landscape adds it
                // again.
                z().getSupportFragmentManager()
                        .beginTransaction()
                        .remove(fullscreenFragment)
                        .commitAllowingStateLoss();
                Logger.logWithTag(TAG, "Portrait view");
            }
        }
    }

    @Override
    public void setMenuVisibility(final boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void reload() {
        // The background step waits until loadTask has finished, so chartData is set before it is
        // used.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                while (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                    //noop until loading task has finished
                }
                chartData.setRecords(getRecords());
                chartData.invalidate();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                chartData.setRecords(getRecords());
                chartData.invalidate();
                // After the rebuild, the chart view and its chart are told the data changed and
                // are redrawn.
                chartView.invalidate();
                chartView.chart.notifyDataSetChanged();
                chartView.chart.invalidate();
            }
        }.execute();

    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
