/*
 * Turns each row of the records list into the list of its texts and compares the result with rows
 * built from day offsets around today, so the expected values move with the date of the run. setUp
 * fills ReadingHistoryStore, opens the main screen and switches to the records tab. Two tests
 * instead build a RecordsAdapter directly over a RecordList, which fixes the periods exactly,
 * including future ones. The helpers periods, row and dates build the expected heading, year and
 * period rows.
 */
package com.dradavel.haoyunlai.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.cycle.PeriodRecord;
import com.dradavel.haoyunlai.mainframe.MainActivity;
import com.dradavel.haoyunlai.storage.DataManager;
import com.dradavel.haoyunlai.storage.ReadingHistoryStore;
import com.dradavel.haoyunlai.testing.Host;
import com.dradavel.haoyunlai.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The records tab of MainActivity over the periods a member entered 50, 26 and 2 days ago (6 days,
 * a 24-day cycle; the last still running), with the next ones predicted from 22 days ahead.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsTabTest {
    /**
     * The application from Host.freshStores, handed to the adapters the last two tests build
     * directly.
     */
    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = Host.freshStores();
        ReadingHistoryStore periods = DataManager.getRecordStore();
        // Starts at -50, -26 and -2 give the 24-day cycles the rows expect: -50 to -26 and -26 to
        // -2 are 24 days each.
        periods.setInitMCInfo(day(-50), 5, 24);
        periods.storeMCPeriodStartDay(day(-26)); // the later starts entered as the calendar's period action does
        periods.storeMCPeriodStartDay(day(-2));
        activity = Host.mainScreen().get();
        activity.findViewById(R.id.tab_records).performClick();
        // The list view exists only once the records fragment has made its view, so setUp waits up
        // to 5 s for it.
        Host.runUntil(() -> activity.findViewById(R.id.listView) != null, 5000);
    }

    static Date day(int offset) {
        // Offsets are days from today, negative for the past; for example, day(-2) is two days
        // ago.
        return DateUtil.addDays(DateUtil.today(), offset);
    }

    private List<List<String>> rows(ListAdapter adapter) {
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is made with no view to reuse and no parent, and Host.texts reduces it
            // to its texts.
            out.add(Host.texts(adapter.getView(i, null, null)));
        }
        return out;
    }

    private List<List<String>> shown() {
        return rows(((ListView) activity.findViewById(R.id.listView)).getAdapter());
    }

    /** The rows under the header, newest first, each year's periods under the year. */
    private static List<List<String>> periods(List<String>... newestFirst) {
        List<List<String>> out = new ArrayList<>();
        out.add(List.of("Dates", "Period", "Cycle"));
        // year starts at 0, so the first row always gets a year heading; later rows get one only
        // when their start year changes, as across a new year.
        int year = 0;
        for (List<String> row : newestFirst) {
            Calendar start = Calendar.getInstance();
            start.setTime(DateUtil.parseDate(row.get(0)));
            if (start.get(Calendar.YEAR) != year) {
                year = start.get(Calendar.YEAR);
                out.add(List.of("" + year));
            }
            // The start date at index 0 only picks the year and is dropped from the expected row.
            out.add(row.subList(1, row.size()));
        }
        return out;
    }

    private static List<String> row(int start, String... texts) {
        // The start goes first in DateUtil's date format so periods can parse it back to find the
        // year.
        List<String> row = new ArrayList<>(List.of(DateUtil.formatDate(day(start))));
        row.addAll(List.of(texts));
        return row;
    }

    private static String dates(int start, int end) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd");
        // The month/day range a row shows; for example, dates(-26, -21) covers six days counted
        // inclusively.
        return format.format(day(start)) + " - " + format.format(day(end));
    }

    @Test
    public void listsPastPeriodsByYearNewestFirstUnderTheAverages() {
        List<List<String>> expected = new ArrayList<>();
        expected.add(List.of("Average period: 6 days", "Average cycle: 24 days"));
        // The running period shows only its start and the word Period, with no length or cycle.
        expected.addAll(periods(row(-2, new SimpleDateFormat("MM/dd").format(day(-2)) + " - Period"),
                row(-26, dates(-26, -21), "6 days", "24 days"),
                row(-50, dates(-50, -45), "6 days", "24 days")));
        assertEquals(expected, shown());
    }

    @Test
    public void showingTheTabAgainReadsThePeriodsAgain() {
        assertTrue(shown().contains(List.of(dates(-26, -21), "6 days", "24 days")));
        // The period is deleted straight from the store while the list still shows it.
        DataManager.getRecordStore().deletePeriod(day(-26));
        // Leaving the tab and coming back must make it read the store again; otherwise the deleted
        // range would still be listed.
        activity.findViewById(R.id.tab_today).performClick();
        activity.findViewById(R.id.tab_records).performClick();
        assertFalse(shown().toString().contains(dates(-26, -21)));
    }

    @Test
    public void averagesLeaveOutPredictedPeriods() {
        ArrayList<PeriodRecord> periods = new ArrayList<>();
        // The -1 period is still running and the 27 and 55 ones lie ahead, so only the three
        // earlier ones feed the averages.
        for (int[] p : new int[][] {{-90, -85}, {-62, -58}, {-30, -25}, {-1, 4}, {27, 32}, {55, 60}}) {
            periods.add(new PeriodRecord(day(p[0]), day(p[1])));
        }
        List<List<String>> expected = new ArrayList<>();
        // period lengths 6, 5 and 6, cycles 28, 32 and 29
        expected.add(List.of("Average period: 6 days", "Average cycle: 30 days"));
        expected.addAll(periods(row(-1, new SimpleDateFormat("MM/dd").format(day(-1)) + " - Period"),
                row(-30, dates(-30, -25), "6 days", "29 days"),
                row(-62, dates(-62, -58), "5 days", "32 days"),
                row(-90, dates(-90, -85), "6 days", "28 days")));
        // Every row is compared, headings included, for an adapter built directly over the six
        // periods.
        assertEquals(expected, rows(new RecordsAdapter(null, app, new RecordList(periods))));
    }

    @Test
    public void lengthsCountCalendarDaysAcrossTheSpringClockChange() {
        TimeZone zone = TimeZone.getDefault();
        // clocks go forward there on the second Sunday of March, between the 8th and the 14th
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // Last year's dates all lie in the past, so none of the three periods is running or
            // predicted.
            int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
            ArrayList<PeriodRecord> periods = new ArrayList<>();
            for (int[] p : new int[][] {{2, 10, 2, 15}, {3, 7, 3, 15}, {4, 4, 4, 9}}) {
                periods.add(new PeriodRecord(DateUtil.makeDate(year, p[0], p[1]), DateUtil.makeDate(year, p[2], p[3])));
            }
            List<List<String>> shown = rows(new RecordsAdapter(null, app, new RecordList(periods)));
            // period lengths 6, 9 and 6, cycles 25 and 28
            assertEquals(List.of("Average period: 7 days", "Average cycle: 27 days"), shown.get(0));
            // The spring change day has only 23 hours, so a length taken from milliseconds would
            // fall an hour short of whole days; the expected 9 days comes from counting calendar
            // dates.
            assertTrue(shown.contains(List.of("03/07 - 03/15", "9 days", "28 days")));
            assertTrue(shown.contains(List.of("02/10 - 02/15", "6 days", "25 days")));
        } finally {
            // The default zone is restored in finally so later tests run in the zone they started
            // with.
            TimeZone.setDefault(zone);
        }
    }
}
