/*
 * Runs the main screen: four tab fragments share one container and are swapped by selectTab as
 * their buttons are tapped, and a settings button opens SettingsActivity. tabButtons and
 * tabClasses are parallel arrays, so index i ties a button to the fragment class it shows; tabs
 * caches each fragment once it is made. A layout listener also stores the container's height in
 * the misc store.
 */
package com.dradavel.haoyunlai.mainframe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.calendar.CalendarFragment;
import com.dradavel.haoyunlai.chart.ChartFragment;
import com.dradavel.haoyunlai.dashboard.DashboardFragment;
import com.dradavel.haoyunlai.records.RecordsFragment;
import com.dradavel.haoyunlai.settings.SettingsActivity;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.MiscDataStore;

/**
 * The main screen, opened from EntryActivity page 100: the tabs in one container, a tab bar and the
 * way into the settings. The chart's landscape view goes into full_container, over everything.
 */
public class MainActivity extends android.support.v7.app.e implements View.OnClickListener {

    /**
     * The order must match tabClasses: button t opens class t.
     */
    private final int[] tabButtons = {R.id.tab_today, R.id.tab_calendar, R.id.tab_chart, R.id.tab_records};
    private final Class<?>[] tabClasses = {DashboardFragment.class, CalendarFragment.class,
            ChartFragment.class, RecordsFragment.class};
    /**
     * Filled lazily by selectTab; a slot stays null until its tab is first shown.
     */
    private final BaseFragment2[] tabs = new BaseFragment2[tabClasses.length];
    /**
     * -1 matches no tab, so the first selectTab(0) is never skipped.
     */
    private int currentTab = -1;
    /**
     * -1 matches no real height, so the first layout pass always stores one.
     */
    private int storedHeight = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        a(toolbar);
        toolbar.setTitle(R.string.app_name);
        findViewById(R.id.btn_settings).setOnClickListener(this);
        for (int id : tabButtons) {
            findViewById(id).setOnClickListener(this);
        }
        // The calendar sizes its tiles from the height its tab gets; it is stored when it changes.
        final View container = findViewById(R.id.tab_container);
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener fires on every layout pass; the store is written only when the
                // height differs from the last one written.
                if (container.getHeight() != storedHeight) {
                    storedHeight = container.getHeight();
                    ((MiscDataStore) new DataStoreHub(MainActivity.this).getStore(5))
                            .put("fragment height", "" + storedHeight);
                }
            }
        });
        // The first tab, DashboardFragment, is shown on start.
        selectTab(0);
    }

    /**
     * Shows tab i, making it on first use; a tab shown again reads its data again.
     */
    public void selectTab(int i) {
        // Tapping the tab already shown does nothing, not even a reload.
        if (i == currentTab) {
            return;
        }
        // Taken before the fragment is made, so a brand-new tab counts as not shown and is not
        // refreshed here.
        boolean shownBefore = tabs[i] != null;
        try {
            if (tabs[i] == null) {
                // newInstance needs a public no-argument constructor; on failure the method
                // returns with the current tab and the buttons unchanged.
                tabs[i] = (BaseFragment2) tabClasses[i].newInstance();
            }
        } catch (ReflectiveOperationException e) {
            return;
        }
        currentTab = i;
        getFragmentManager().beginTransaction().replace(R.id.tab_container, tabs[i]).commit();
        if (shownBefore) {
            // commit is asynchronous; running it now attaches the reused fragment before refresh
            // reloads its data. For example, tabs 0, 1, then 0 again: the third tap reuses tabs[0]
            // and calls refresh.
            getFragmentManager().executePendingTransactions();
            tabs[i].refresh();
        }
        for (int t = 0; t < tabButtons.length; t++) {
            // Only the button of the shown tab is marked selected.
            findViewById(tabButtons[t]).setSelected(t == i);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return;
        }
        // Clicks matching neither settings nor a tab button are ignored.
        for (int t = 0; t < tabButtons.length; t++) {
            if (view.getId() == tabButtons[t]) {
                selectTab(t);
            }
        }
    }
}
