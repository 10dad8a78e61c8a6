/*
 * Robolectric tests of the main screen's dashboard, each starting from an app reset by
 * Host.freshApp. The summary tests store a last period with setInitMCInfo and read three texts,
 * after a direct refresh() or after a pause and resume. They compare these with counts from today.
 * The first-run tests answer the pull and period-input dialogs through Host, with the WebApiServer
 * from Host.server() stopped or running, and check what the dashboard shows and what the server
 * holds. The last tests sync a thermometer reading, and follow the session check that sends an
 * account moved to another phone back to EntryActivity.
 */
package com.dradavel.haoyunlai.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.entry.EntryActivity;
import com.dradavel.haoyunlai.entry.WelcomeFragment;
import com.dradavel.haoyunlai.mainframe.MainActivity;
import com.dradavel.haoyunlai.storage.DataManager;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.MiscDataStore;
import com.dradavel.haoyunlai.storage.ProfileStore;
import com.dradavel.haoyunlai.testing.Host;
import com.dradavel.haoyunlai.util.DateUtil;
import com.dradavel.omron.webapiutil.MCDataStructure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import standin.server.WebApiServer;
import standin.thermometer.Thermometer;
import standin.thermometer.ThermometerAdapterShadow;
import standin.thermometer.ThermometerGattShadow;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Handed to Host.press to press a dialog's OK button, as ok() does.
     */
    private static final int OK = com.rey.material.app.Dialog.aZu;

    @Before
    public void setUp() {
        Host.freshApp();
    }

    private static boolean showing(Activity activity, int text) {
        // Polls up to 30 seconds and returns false on timeout instead of failing, so each caller
        // makes its own assertion.
        return Host.runUntil(() -> Host.dialogTexts().contains(activity.getString(text)), 30000);
    }

    /** Waits for the dialog with the text and presses its OK. */
    private static void ok(Activity activity, int text) {
        // The failure message lists every dialog text found, to show what came up instead.
        assertTrue(Host.dialogTexts().toString(), showing(activity, text));
        Host.press(Host.latestDialog(), OK);
    }

    private static MiscDataStore misc() {
        return (MiscDataStore) new DataStoreHub(RuntimeEnvironment.getApplication()).getStore(5);
    }

    private static ProfileStore profile() {
        return (ProfileStore) new DataStoreHub(RuntimeEnvironment.getApplication(), 0).getCurrentStore();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the dashboard's refresh and gives the level, cycle status and fertile-window texts. */
    private static List<String> summary(MainActivity main) {
        ((DashboardFragment) main.getFragmentManager().findFragmentById(R.id.tab_container)).refresh();
        // refresh() is called on the fragment itself, so the texts update without a pause and
        // resume.
        return shown(main);
    }

    private static List<String> shown(MainActivity main) {
        // Waits up to 5 seconds for the level text to fill; with no period stored it reads N/A
        // rather than staying empty.
        assertTrue(Host.runUntil(() -> !text(main, R.id.textView3).isEmpty(), 5000));
        return Arrays.asList(text(main, R.id.textView3), text(main, R.id.textView8), text(main, R.id.textView6));
    }

    private static Date daysAgo(int days) {
        return DateUtil.addDays(DateUtil.today(), -days);
    }

    /** Stores a last period that began the given days ago, as the first-run input saves it. */
    private static void lastPeriod(int daysAgo) {
        // A length of 4 gives a 5-day period with its end day counted, and 28 is the cycle length.
        DataManager.getRecordStore().setInitMCInfo(daysAgo(daysAgo), 4, 28);
    }

    private static String days(int n, int fromToday) {
        // Builds the text for n days to go, followed by the date fromToday days ahead with its
        // weekday. Every caller passes n one above the offset, such as 8 and 7.
        return n + " days to go (" + DateUtil.formatWithWeekday(DateUtil.addDays(DateUtil.today(), fromToday)) + ")";
    }

    /**
     * For a period begun 3 days ago: today is day 4, and the window opening 10 days after the
     * start lies 7 days ahead.
     */
    private static final List<String> IN_PERIOD = Arrays.asList("Low", "Day 4 of the period", days(8, 7));

    @Test
    public void todaysSummaryIsNAWithoutPeriodsAndFollowsTheStoredPeriod() {
        MainActivity main = Host.mainScreen().get();
        // The title shows today's date as yyyy/MM/dd.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), text(main, R.id.date_title));
        assertEquals(Arrays.asList("N/A", "Unknown", "Unknown"), shown(main));

        // day 4 of a 5-day period; the fertile window opens 10 days after the start
        lastPeriod(3);
        assertEquals(IN_PERIOD, summary(main));
    }

    @Test
    public void cycleStatusRules() {
        ActivityController<MainActivity> controller = Host.mainScreen();
        MainActivity main = controller.get();

        // Worked: a start 20 days ago puts the next period at day +8, and the window of that
        // cycle, 10 days after it, at day +18.
        lastPeriod(20);
        // next period 28 days after the start; the coming fertile window is that of the next cycle
        assertEquals(Arrays.asList("Low", days(9, 8), days(19, 18)), summary(main));

        lastPeriod(14);
        // A start 14 days ago puts the next period 14 days ahead and the window's opening 4 days
        // ago, so today is inside it and the level is High.
        assertEquals(Arrays.asList("High", days(15, 14), "In the fertile window"), summary(main));

        // the predicted start passed a week ago; a resume keeps the prediction
        lastPeriod(35);
        // shown() is used instead of summary(), so the texts checked here come from the resume
        // alone.
        controller.pause().resume();
        // A start 35 days ago with a 28-day cycle predicts day -7; the status is compared as 8
        // days late.
        assertEquals(Arrays.asList("Low", "8 days late", "Cannot tell yet"), shown(main));
    }

    @Test
    public void firstRunWithNothingToRestoreTakesTheLastPeriod() {
        MainActivity main = Host.mainScreen().get();
        // Nothing was pushed to the server in this test, so after the pull the period input dialog
        // must come up.
        ok(main, R.string.ready_pull_data_text);
        assertTrue(showing(main, R.string.data_syncing));
        Host.deliverStarts();

        assertTrue(showing(main, R.string.user_input_init_mc_text));
        Dialog input = Host.latestDialog();
        // The date button opens a picker dialog; the wait ends once the newest dialog is no longer
        // the input one.
        input.findViewById(R.id.btn_last_mense_time).performClick();
        Host.runUntil(() -> Host.latestDialog() != input, 1000);
        Calendar picked = Calendar.getInstance();
        picked.setTime(daysAgo(3));
        // Calendar.MONTH and DatePicker.updateDate both count months from 0, so picked's fields go
        // across as they are.
        Dialog picker = Host.latestDialog();
        ((DatePicker) Host.find(picker.getWindow().getDecorView(), v -> v instanceof DatePicker)).updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        Host.press(picker, OK);
        assertEquals(DateUtil.formatDate(daysAgo(3)),
                ((TextView) input.findViewById(R.id.btn_last_mense_time)).getText().toString());

        ((EditText) input.findViewById(R.id.btn_last_mense_day)).setText("5");
        ((EditText) input.findViewById(R.id.btn_last_mense_cycle)).setText("50");
        // This press must neither close the dialog nor store a start day.
        Host.press(input, OK);
        assertTrue("a 50-day cycle is refused", input.isShowing());
        assertNull(DataManager.getRecordStore().getInitDay());

        ((EditText) input.findViewById(R.id.btn_last_mense_cycle)).setText("28");
        // With a 28-day cycle the input closes, and the dashboard shows the same texts as for a
        // stored period begun 3 days ago.
        Host.press(input, OK);
        assertFalse(input.isShowing());
        assertEquals(IN_PERIOD, shown(main));
        Host.deliverStarts();
        String start = DateUtil.formatDate(daysAgo(3));
        // The member's periods on the server are keyed by the start date in DateUtil.formatDate
        // form.
        assertTrue(Host.onServer(profile().getMemberId(), m -> m.periods.containsKey(start)));
    }

    @Test
    public void aFailedOrSlowPullOffersRetryAndARestoredPeriodNeedsNoInput() throws Exception {
        MainActivity main = Host.mainScreen().get();
        // a period that began 3 days ago, as the phone pushed it, with the next one predicted
        ArrayList<MCDataStructure> periods = new ArrayList<>();
        // Each row is a day offset and two flags; the fourth constructor argument is true only for
        // the -3 row.
        for (int[] day : new int[][]{{-3, 1, 1}, {1, 1, 0}, {25, 0, 1}, {29, 0, 0}}) {
            String date = DateUtil.formatDate(DateUtil.addDays(DateUtil.today(), day[0]));
            periods.add(new MCDataStructure(date, date, day[1] == 1, day[0] == -3, day[2] == 1));
        }
        // Pushed before the first pull, so the pull has a period to restore.
        DataManager.getWebApi().pushMCPeriods(periods, new ArrayList<>());
        ok(main, R.string.ready_pull_data_text);

        // Listens before the server stops, so no error broadcast is missed.
        List<Intent> errors = Host.listen("com.dradavel.haoyunlai.dashboard.MainFragment.ACTION_NETWORK_ERROR");
        WebApiServer server = Host.server();
        int port = server.port();
        // The port is kept so the server can come back where the app's client expects it.
        server.stop();
        try {
            Host.deliverStarts();
            // each of the three pulls reports the error
            assertTrue(Host.runUntil(() -> errors.size() == 3, 30000));
            ok(main, R.string.retry_pull_data_text);
        } finally {
            // Restarted in finally, so the server is back even when an assertion above fails.
            server.start(port);
        }
        // no answer within a minute
        assertTrue(showing(main, R.string.data_syncing));
        // Moves the clock a full minute ahead while the sync dialog is up, which must bring back
        // the retry dialog.
        Host.advance(60 * 1000);
        ok(main, R.string.retry_pull_data_text);

        Host.deliverStarts();
        // Once the pull succeeds, every dialog closes and no period input is asked for, since the
        // pushed period is restored.
        assertTrue(Host.runUntil(() -> Host.latestDialog() == null, 20000));
        assertEquals(IN_PERIOD, shown(main));
    }

    @Test
    @Config(shadows = {ThermometerAdapterShadow.class, ThermometerGattShadow.class})
    public void syncingTemperaturesSavesAndPushesTheReadings() {
        ActivityController<MainActivity> controller = Host.mainScreen();
        MainActivity main = controller.get();
        // past the first run
        lastPeriod(3);
        controller.pause().resume();
        Thermometer thermometer = new Thermometer("00:A0:50:00:00:07", -50);
        Calendar day = Calendar.getInstance();
        day.setTime(DateUtil.today());
        // Calendar months count from 0, hence the + 1.
        thermometer.addReading(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), 6, 30, 36.45);
        main.findViewById(R.id.btn_sync_temp).performClick();
        Host.press(main.getString(R.string.sync));
        assertTrue(showing(main, R.string.sync_success));
        Host.press(main.getString(R.string.OK));

        String key = DateUtil.formatDate(DateUtil.today());
        // Stored in hundredths of a degree: 36.45 is saved as 3645 under today's formatted date.
        assertEquals(3645, DataManager.getDayEntryStore().getRecordByDay(key).getDegrees());
        main.findViewById(R.id.tab_calendar).performClick();
        // The calendar tab must show the value back as 36.45.
        assertTrue(Host.runUntil(() -> Host.texts(main.findViewById(R.id.tab_container)).contains("36.45"), 5000));
        Host.deliverStarts();
        assertTrue(Host.onServer(profile().getMemberId(), m -> m.records.containsKey(key)));
    }

    @Test
    public void theSessionCheckOnResumeSendsAnotherPhonesAccountBackToTheEntry() {
        ActivityController<MainActivity> controller = Host.mainScreen();
        String samePhone = DateUtil.formatDate(DateUtil.addDays(DateUtil.now(), 7));
        // On this phone the session check writes an expiry 7 days from now.
        assertTrue(Host.runUntil(() -> samePhone.equals(misc().get("account expired time")), 10000));

        // the account moves to another phone; the next resume checks again
        Host.server().memberByEmail(profile().getEmail()).user.addProperty("phone_id", "another phone");
        controller.pause().resume();
        // The resume that sees the move does not finish the activity yet; the check then writes an
        // expiry 8 days in the past.
        assertFalse(controller.get().isFinishing());
        String otherPhone = DateUtil.formatDate(DateUtil.addDays(DateUtil.now(), -8));
        assertTrue(Host.runUntil(() -> otherPhone.equals(misc().get("account expired time")), 10000));
        controller.pause().resume();
        // The next resume finds that expiry passed, finishes the activity and clears the stored
        // register time.
        assertTrue(controller.get().isFinishing());
        assertNull(profile().getRegisterTime());

        // The started intent is reused to build EntryActivity, and the clock moves 500 ms, as
        // AccountEntryTest's setUp does, before waiting for the welcome page.
        Intent back = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), back.getComponent().getClassName());
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, back).setup().get();
        Host.advance(500);
        assertTrue(Host.runUntil(() -> entry.getFragmentManager().findFragmentById(R.id.container)
                instanceof WelcomeFragment, 10000));
    }
}
