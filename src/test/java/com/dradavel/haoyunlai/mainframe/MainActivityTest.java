/*
 * Checks that MainActivity opened through Host.mainScreen first shows DashboardFragment in
 * R.id.tab_container, swaps that fragment as each tab button is clicked, keeps the shown fragment
 * resumed with its button selected, and starts SettingsActivity from the settings button.
 */
package com.dradavel.haoyunlai.mainframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.calendar.CalendarFragment;
import com.dradavel.haoyunlai.chart.ChartFragment;
import com.dradavel.haoyunlai.dashboard.DashboardFragment;
import com.dradavel.haoyunlai.records.RecordsFragment;
import com.dradavel.haoyunlai.settings.SettingsActivity;
import com.dradavel.haoyunlai.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Host.freshApp();
    }

    @Test
    public void tabsSwitchAndSettingsOpen() throws Exception {
        MainActivity main = Host.mainScreen().get();
        assertTrue(tab(main) instanceof DashboardFragment);
        // buttons and shown are parallel arrays; tab_today comes last, so the loop ends on the
        // dashboard it started from.
        int[] buttons = {R.id.tab_calendar, R.id.tab_chart, R.id.tab_records, R.id.tab_today};
        Class<?>[] shown = {CalendarFragment.class, ChartFragment.class, RecordsFragment.class,
                DashboardFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // The condition never holds, so this only waits the full 200 ms for the fragment swap
            // to take place.
            Host.runUntil(() -> false, 200);
            assertEquals(shown[i], tab(main).getClass());
            assertTrue(tab(main).isResumed() && main.findViewById(buttons[i]).isSelected());
        }

        main.findViewById(R.id.btn_settings).performClick();
        // Only the target of the started intent is checked; Robolectric records the intent without
        // launching the activity.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static Fragment tab(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.tab_container);
    }
}
