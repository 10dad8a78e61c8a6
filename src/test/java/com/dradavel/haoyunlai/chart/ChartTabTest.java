/*
 * Robolectric tests of the main screen's chart tab and of ChartDataBuilder. setUp stores three
 * period starts and one reading per day for the last 60 days, plus two readings the chart must
 * leave out. Only then does it build the main screen and open the chart tab, so the tab has them
 * on its first build. Most tests go through data(), which waits until the ChartFragment in a
 * container has chart data. They then check the first line data set (readings), the later sets
 * (period and fertile segments), the bar entries and the month labels; the last test drives a
 * ChartDataBuilder directly.
 */
package com.dradavel.haoyunlai.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.mainframe.MainActivity;
import com.dradavel.haoyunlai.storage.DataManager;
import com.dradavel.haoyunlai.storage.ReadingHistoryStore;
import com.dradavel.haoyunlai.storage.TemperatureRecord;
import com.dradavel.haoyunlai.testing.Host;
import com.dradavel.haoyunlai.util.DateUtil;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.d.m;
import com.github.mikephil.charting.d.o;
import com.github.mikephil.charting.d.q;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The chart tab of MainActivity over the periods a member entered 50, 26 and 2 days ago (6 days,
 * a 24-day cycle: fertile windows 44-38 and 20-14 days ago) and a temperature for each of the last
 * 60 days.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartTabTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        Host.freshStores();
        ReadingHistoryStore periods = DataManager.getRecordStore();
        // 5 and the start day give a 6-day period, -50 through -45, with the end day counted, as
        // the builder test's comment on days -46 and -45 shows.
        periods.setInitMCInfo(day(-50), 5, 24);
        periods.storeMCPeriodStartDay(day(-26)); // the later starts entered as the calendar's period action does
        periods.storeMCPeriodStartDay(day(-2));
        // Values are hundredths of a degree repeating every ten days: day -60 gives 3600, day -1
        // gives 3610 and day -9 gives 3690. Day 0 gets no reading, which the reload test relies on
        // when it adds one.
        for (int d = -60; d < 0; d++) {
            record(d, 3600 + (-d % 10) * 10);
        }
        record(-70, 3800); // not a body temperature
        record(-200, 3650); // before the chart's range
        controller = Host.mainScreen();
        activity = controller.get();
        // The click is what puts a ChartFragment into tab_container for data() to find.
        activity.findViewById(R.id.tab_chart).performClick();
    }

    static Date day(int offset) {
        return DateUtil.addDays(DateUtil.today(), offset);
    }

    private static void record(int day, int degrees) {
        DataManager.getDayEntryStore().saveRecord(new TemperatureRecord(degrees, day(day), false, false,
                false, false, true, new Date(), new Date(), null));
    }

    /**
     * getDeclaredField sees only fields declared on the runtime class itself, not inherited ones.
     * Reflection failures become an unchecked IllegalStateException so the lambda in data() can
     * call this.
     */
    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the chart of the tab in the container holds, once it holds something. */
    private m data(int container) {
        // Polls for up to 5000 ms, since the fragment, its chart view and the chart's data field
        // may each still be null right after the tab is shown. The wait's result is not checked,
        // so the lookup is repeated below.
        Host.runUntil(() -> {
            ChartFragment tab = (ChartFragment) activity.getFragmentManager().findFragmentById(container);
            return tab != null && tab.chartView.chart != null && field(tab.chartView.chart, "data") != null;
        }, 5000);
        ChartFragment tab = (ChartFragment) activity.getFragmentManager().findFragmentById(container);
        return (m) field(tab.chartView.chart, "data");
    }

    private static String monthOf(int offset) {
        return new SimpleDateFormat("MM").format(day(offset));
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void chartShowsTemperaturesSegmentsWeekendsAndTheTouchedDay() {
        m data = data(R.id.tab_container);
        List<q> lines = data.getLineData().getDataSets();
        // Exactly the 60 readings from day -60 to -1; the readings at -70 and -200 are left out.
        assertEquals(60, lines.get(0).getEntries().size());
        // Day -60 sits at 120, which fits index 0 being day -180 and yesterday being 179 below.
        assertEquals(120, lines.get(0).getEntries().get(0).mm());
        List<String> segments = new ArrayList<>();
        for (q line : lines.subList(1, lines.size())) {
            // Every set after the first is a segment: one labelled mc must use ColorMC, any other
            // ColorOvulation.
            int colour = activity.getResources().getColor(line.getLabel().equals("mc") ? R.color.ColorMC : R.color.ColorOvulation);
            assertEquals(colour, line.getColor());
            segments.add(line.getLabel() + line.getEntries().size());
        }
        // Segments hold only days with readings: the periods from -50 and -26 give six each, and
        // the one from -2 only days -2 and -1, since today has none. The fertile windows 44-38 and
        // 20-14 days ago give seven each; the next window lies ahead and has no readings.
        assertEquals(List.of("mc6", "mc6", "mc2", "ovu7", "ovu7"), segments);
        int weekends = 0;
        // The range runs from day -180 to +10, 191 days, matching the builder's indexes 0 to 190.
        // The bar set must hold one entry per Saturday or Sunday in it.
        for (int d = -180; d <= 10; d++) {
            Calendar c = Calendar.getInstance();
            c.setTime(day(d));
            weekends += c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 1 : 0;
        }
        assertEquals(weekends, data.getBarData().getDataSets().get(0).getEntries().size());
        View root = activity.findViewById(R.id.tab_container);
        // The portrait window spans indexes 173 to 187, so the labels show the months of day -7
        // and day +7.
        assertEquals(monthOf(-7), text(root, R.id.cal_month));
        assertEquals(monthOf(7), text(root, R.id.cal_month2));

        // a tap on yesterday's point (x 179 of a 14-day window centred on today, x 180)
        CombinedChart chart = (CombinedChart) root.findViewById(R.id.chart);
        o yesterday = lines.get(0).getEntries().get(59);
        float left = chart.getViewPortHandler().mN();
        // Index 179 lies six fourteenths of the way across the window from its left edge at 173.
        float x = left + (179 - 173) * (chart.getViewPortHandler().mO() - left) / 14f;
        android.graphics.RectF content = chart.getViewPortHandler().getContentRect();
        // Maps the entry's value onto the content rect, with 35.01 at the bottom and 38 at the
        // top; yesterday's reading is 3610 by setUp's formula.
        float y = content.bottom - (yesterday.lQ() - 35.01f) / (38f - 35.01f) * content.height();
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at one point make a tap rather than a drag.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The chart is drawn into an offscreen bitmap of its own size before the texts of the
        // private markerView field are read.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        View marker = (View) field(chart, "markerView");
        assertEquals(String.format("%.2f", yesterday.lQ()), text(marker, R.id.marker_temp));
        assertEquals(new SimpleDateFormat("MM/dd").format(day(-1)), text(marker, R.id.marker_day));

        // a drag to the first day of the range moves the left month label there
        chart.dispatchTouchEvent(MotionEvent.obtain(now + 1000, now + 1000, MotionEvent.ACTION_DOWN, x, y, 0));
        // A move of 100000 pixels to the right is far past any width, so the window pans to its
        // first day. Index 0 is day -180, and the right edge, 13 days later, is day -167.
        chart.dispatchTouchEvent(MotionEvent.obtain(now + 1000, now + 1050, MotionEvent.ACTION_MOVE, x + 100000, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now + 1000, now + 1100, MotionEvent.ACTION_UP, x + 100000, y, 0));
        assertEquals(monthOf(-180), text(root, R.id.cal_month));
        assertEquals(monthOf(-167), text(root, R.id.cal_month2));
    }

    @Test
    public void turningToLandscapeShowsTheFullScreenChartAndBack() {
        data(R.id.tab_container);
        RuntimeEnvironment.setQualifiers("+land");
        // Switching the qualifier to landscape and passing the new configuration makes the
        // activity show the chart in full_container.
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(60, data(R.id.full_container).getLineData().getDataSets().get(0).getEntries().size());
        // a 32-day window
        assertEquals(monthOf(-16), text(activity.findViewById(R.id.full_container), R.id.cal_month));

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // The condition is never true and the result is ignored; the call is there for the work it
        // lets run before the full-screen fragment is checked to be gone.
        Host.runUntil(() -> false, 0);
        assertNull(activity.getFragmentManager().findFragmentById(R.id.full_container));
    }

    @Test
    public void showingTheTabAgainReadsTheRecordsAgain() {
        data(R.id.tab_container);
        // Today's reading is added after the chart was built. Leaving for the today tab and coming
        // back must read it again, giving 61 entries.
        record(0, 3666);
        activity.findViewById(R.id.tab_today).performClick();
        activity.findViewById(R.id.tab_chart).performClick();
        // data() returns as soon as any data exists, possibly the old 60-entry set, so the count
        // is polled until it reaches 61.
        assertTrue(Host.runUntil(() -> data(R.id.tab_container).getLineData().getDataSets().get(0).getEntries().size() == 61, 5000));
    }

    @Test
    public void dayItemsStartAtIndexZeroAndSegmentsTakeOnlyPeriodAndFertileDays() {
        // With 180 and 190 the items run from index 0, 180 days before the given date, to index
        // 190, ten days after it.
        ChartDataBuilder builder = new ChartDataBuilder(new Date(), 180, 190);
        builder.buildDays();
        assertEquals(DateUtil.formatDate(day(-180)), DateUtil.formatDate(builder.getDayItem(0).getDate()));
        assertNotNull(builder.getDayItem(190));
        assertNull(builder.getDayItem(191));

        ArrayList<TemperatureRecord> records = new ArrayList<>();
        // the last two days of the first period (its end day included), a fertile day, a plain
        // day, a day with no reading and one out of range
        for (int d : new int[] {-46, -45, -44, -30, -48, -300}) {
            // Day -48 gets -100, the day with no reading, which must drop out of every list below.
            records.add(new TemperatureRecord(d == -48 ? -100 : 3650, day(d), false, false, false, false,
                    true, new Date(), new Date(), null));
        }
        builder.setRecords(records);
        builder.invalidate();
        // Worked through: -46, -45, -44 and -30 become 134, 135, 136 and 150. -48 drops for its
        // value and -300 for falling before index 0. getLineEntries() is wrapped in a list so xs()
        // can take it.
        assertEquals("[134, 135, 136, 150]", xs(List.of(builder.getLineEntries())));
        // Day -48 lies in the first period but has no reading, so only 134 and 135 form its
        // segment.
        assertEquals("[134, 135]", xs(builder.getPeriodGroups()));
        // 136 alone falls in the fertile window 44 to 38 days ago; no other record lies in it.
        assertEquals("[136]", xs(builder.getEggPeriodGroups()));
    }

    /**
     * Flattens the groups, in order, into one list of each entry's mm() value, printed in the form
     * [134, 135].
     */
    private static String xs(List<ArrayList<o>> groups) {
        List<Integer> out = new ArrayList<>();
        for (ArrayList<o> group : groups) {
            for (o entry : group) {
                out.add(entry.mm());
            }
        }
        return out.toString();
    }
}
