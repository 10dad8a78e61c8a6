/*
 * Exercises the calendar tab of MainActivity, and CalendarDetailActivity, against the record
 * stores that Host.freshStores prepares. setUp stores an initial period and one day record, opens
 * the main screen on the calendar tab and waits until that record's day is decorated. The helpers
 * find a day's cell by paging the month view, read its spans, select days and read the action
 * panel. pushed drains the services the app started, so tests can check which dates each push
 * carried. Tests then click through the panel, the dialogs and the detail screen, and check the
 * marks, the stores and those pushes.
 */
package com.dradavel.haoyunlai.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.mainframe.MainActivity;
import com.dradavel.haoyunlai.storage.DataManager;
import com.dradavel.haoyunlai.storage.ReadingHistoryStore;
import com.dradavel.haoyunlai.storage.TemperatureRecord;
import com.dradavel.haoyunlai.testing.Host;
import com.dradavel.haoyunlai.util.DateUtil;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.rey.material.app.Dialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The calendar tab of MainActivity over stored periods: the first entered 50 days ago (6 days, a
 * 28-day cycle), so predicted periods start 22 days ago and 6 days ahead; ovulation falls
 * 14 days before each start.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTabTest {
    /**
     * Service actions whose started intents carry a string array extra "dates", which pushed
     * collects.
     */
    private static final String PUSH_PERIODS = "com.bbt.syncservice.ACTION_PUSH_MC_PERIODS";
    private static final String PUSH_RECORDS = "com.bbt.syncservice.ACTION_PUSH_RECORDS";
    private Application app;
    private ReadingHistoryStore store;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = Host.freshStores();
        store = DataManager.getRecordStore();
        // Day -45 is asserted as the period's last day, so the marks of this stored period cover
        // days -50 to -45.
        store.setInitMCInfo(day(-50), 5, 28);
        // Degrees are stored in hundredths, so 3655 shows as "36.55". The first flag is medicine
        // and a note is set, which the icons assertions read as medicine and note visible.
        DataManager.getDayEntryStore().saveRecord(new TemperatureRecord(3655, day(-48), true, false,
                false, false, false, new Date(), new Date(), "cramps"));
        activity = Host.mainScreen().get();
        view(R.id.tab_calendar).performClick();
        // Waiting for the blood mark on day -48 ensures the calendar has drawn the stored data
        // before any test reads cells.
        assertTrue(Host.runUntil(() -> marks(day(-48)).contains("BloodIconSpan"), 5000));
        // Drains the pushes made during startup, so each test's pushed call sees only its own.
        pushed(PUSH_PERIODS);
    }

    static Date day(int offset) {
        return DateUtil.addDays(DateUtil.today(), offset);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The day's cell, paging the month view to it. */
    private TextView cell(Date date) {
        // Pages at most six times. On each page it scans the week rows from child 2 on, skips
        // invisible cells and matches a cell by its CalendarDay tag.
        ViewGroup calendar = (ViewGroup) view(R.id.calendar_view);
        ViewGroup titleRow = (ViewGroup) calendar.getChildAt(0);
        for (int pages = 0; pages < 6; pages++) {
            TextView middle = null;
            for (int row = 2; row < calendar.getChildCount(); row++) {
                ViewGroup week = (ViewGroup) calendar.getChildAt(row);
                for (int col = 0; col < 7; col++) {
                    TextView cell = (TextView) week.getChildAt(col);
                    if (cell.getVisibility() == View.VISIBLE && CalendarDay.from(date).equals(cell.getTag())) {
                        return cell;
                    }
                    // Keeps the last column of row 4, a day in the middle of the shown month, to
                    // decide the paging direction.
                    middle = row == 4 ? cell : middle;
                }
            }
            // Title row child 0 pages back and child 2 pages forward; a date before the middle
            // cell's date pages back. If the date is never found, the AssertionError below ends
            // the test.
            titleRow.getChildAt(date.before(((CalendarDay) middle.getTag()).getDate()) ? 0 : 2).performClick();
        }
        throw new AssertionError("no cell for " + date);
    }

    /** The decorations on the day's cell, by span class (or the decorator of an anonymous one). */
    private Set<String> marks(Date date) {
        Set<String> out = new HashSet<>();
        Spanned text = (Spanned) cell(date).getText();
        for (Object span : text.getSpans(0, text.length(), Object.class)) {
            Class<?> c = span.getClass();
            // Anonymous spans are named by their enclosing class, which is how decorator names
            // such as TodayDecorator end up in the set.
            out.add(c.isAnonymousClass() ? c.getEnclosingClass().getSimpleName() : c.getSimpleName());
        }
        return out;
    }

    private void select(int offset) {
        cell(day(offset)).performClick();
        // Called with a never-true condition and a zero limit only to let work queued by the click
        // run before the panel is read.
        Host.runUntil(() -> false, 0);
    }

    /** The dates of every push with the action started since the last call. */
    private List<String> pushed(String action) {
        List<String> dates = new ArrayList<>();
        Intent intent;
        // Each call empties the started-service queue. Intents with another action are discarded
        // too, so a later call for that action will not see them.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(intent.getAction())) {
                dates.addAll(Arrays.asList(intent.getStringArrayExtra("dates")));
            }
        }
        return dates;
    }

    private String actions() {
        TextView first = (TextView) view(R.id.btn_mense_action1);
        TextView second = (TextView) view(R.id.btn_mense_action2);
        // Joins both buttons' text and enabled state as "text|enabled|text|enabled". An empty text
        // field in the result means the button shows nothing.
        return first.getText() + "|" + first.isEnabled() + "|" + second.getText() + "|" + second.isEnabled();
    }

    private List<Integer> icons() {
        List<Integer> out = new ArrayList<>();
        for (int id : new int[] {R.id.medicine, R.id.heat, R.id.alcohol, R.id.sex, R.id.note}) {
            out.add(view(id).getVisibility());
        }
        return out;
    }

    private static String month(int offset) {
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, offset);
        // Uses the default locale, matching the month title the view is expected to show.
        return new SimpleDateFormat("yyyy MMMM").format(month.getTime());
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    @Test
    public void monthViewMarksTheCycleAndPagesWithinItsRange() {
        // The predicted start at -22 gives day -20 a blood mark. The next start at +6 puts
        // ovulation at -8, with a stroke circle and a dot. Day -11 gets only a dot for the fertile
        // window, and day -14 gets nothing.
        assertTrue(marks(day(0)).containsAll(set("TodayDecorator", "SelectedDayDecorator")));
        assertEquals(set("BloodIconSpan", "CircleSpan"), marks(day(-48)));
        assertEquals(set("BloodIconSpan", "CircleSpan"), marks(day(-45))); // the period's last day
        assertEquals(set("BloodIconSpan"), marks(day(-20)));
        assertEquals(set("StrokeCircleDecorator", "DotSpan"), marks(day(-8)));
        assertEquals(set("DotSpan"), marks(day(-11)));
        assertEquals(set(), marks(day(-14)));

        // two months back and three ahead, no further
        ViewGroup titleRow = (ViewGroup) ((ViewGroup) view(R.id.calendar_view)).getChildAt(0);
        // Pages back to today's month first, since the marks calls above may have left another
        // month shown.
        cell(day(0));
        titleRow.getChildAt(0).performClick();
        titleRow.getChildAt(0).performClick();
        assertEquals(month(-2), ((TextView) titleRow.getChildAt(1)).getText().toString());
        // The previous arrow is hidden at two months back, and below the next arrow is hidden at
        // three months ahead, so six months can be shown.
        assertEquals(View.INVISIBLE, titleRow.getChildAt(0).getVisibility());
        for (int i = 0; i < 5; i++) {
            titleRow.getChildAt(2).performClick();
        }
        assertEquals(month(3), ((TextView) titleRow.getChildAt(1)).getText().toString());
        assertEquals(View.INVISIBLE, titleRow.getChildAt(2).getVisibility());
    }

    @Test
    public void selectingADayShowsItsRecordFlagsAndLabel() {
        select(-48);
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(day(-48)), text(R.id.date_title));
        assertEquals("36.55", text(R.id.temperature));
        assertEquals(Arrays.asList(View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE), icons());
        assertEquals("Period", text(R.id.period_label));

        select(-8);
        assertEquals("No data", text(R.id.temperature));
        assertEquals(Arrays.asList(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE), icons());
        // Day -8 is 14 days before the predicted start at +6, hence the ovulation label; day -11
        // lies in the fertile window before it.
        assertEquals("Ovulation day", text(R.id.period_label));
        select(-11);
        assertEquals("Fertile window", text(R.id.period_label));
    }

    @Test
    public void panelOffersTheActionsThatFitTheDay() {
        select(-48);
        // Days inside the stored period, here -48 and its last day -45, offer modify and delete.
        assertEquals("Modify period|true|Delete period|true", actions());
        select(-45);
        assertEquals("Modify period|true|Delete period|true", actions());
        select(-20); // a predicted period
        assertEquals("Period starts|true||false", actions());
        select(-30); // before the first predicted start
        // Day -30 lies between the stored period and the first predicted start at -22, so both
        // starting and ending a period are offered.
        assertEquals("Period starts|true|Period ends|true", actions());
        select(-10);
        assertEquals("Period starts|true||false", actions());
        assertTrue(view(R.id.btn_edit_record).isEnabled());
        select(1); // tomorrow
        // Future days get empty, disabled actions, and the record edit button is disabled too.
        assertEquals("|false||false", actions());
        assertFalse(view(R.id.btn_edit_record).isEnabled());
    }

    @Test
    public void startingAndEndingPeriodsAreStoredPushedAndMarked() {
        select(-30);
        // Ending a period at -30 circles earlier days as well, and the wait uses day -33 as the
        // sign that the redraw has happened.
        view(R.id.btn_mense_action2).performClick();
        assertTrue(Host.runUntil(() -> marks(day(-33)).contains("CircleSpan"), 5000));
        assertTrue(marks(day(-30)).contains("CircleSpan"));
        assertTrue(store.getPeriodEnds().contains(day(-30)));
        assertTrue(pushed(PUSH_PERIODS).contains(DateUtil.formatDate(day(-30))));

        select(-10);
        // On day -10 the first action starts a period, after which the panel offers modify and
        // delete for that day.
        view(R.id.btn_mense_action1).performClick();
        assertTrue(Host.runUntil(() -> marks(day(-10)).contains("CircleSpan"), 5000));
        assertTrue(store.getPeriodStarts().contains(day(-10)));
        assertTrue(pushed(PUSH_PERIODS).contains(DateUtil.formatDate(day(-10))));
        assertEquals("Modify period|true|Delete period|true", actions());
    }

    @Test
    public void aPeriodStartedTodayIsKeptAndIsDayOneOnTheTodayTab() {
        select(-26);
        view(R.id.btn_mense_action1).performClick();
        select(0);
        view(R.id.btn_mense_action1).performClick();
        assertTrue(Host.runUntil(() -> marks(day(0)).contains("CircleSpan"), 5000));
        assertTrue(pushed(PUSH_PERIODS).contains(DateUtil.formatDate(day(0))));
        view(R.id.tab_today).performClick();
        // textView8 on the today tab carries the period day count.
        assertTrue(Host.runUntil(() -> text(R.id.textView8).equals("Day 1 of the period"), 5000));
    }

    @Test
    public void confirmingAPredictedPeriodStoresAndMarksIt() {
        select(-20);
        // On predicted day -20 the only action is "Period starts", so confirming it stores a
        // period and the panel switches to modify and delete.
        view(R.id.btn_mense_action1).performClick();
        assertTrue(Host.runUntil(() -> marks(day(-20)).contains("CircleSpan"), 5000));
        assertTrue(pushed(PUSH_PERIODS).contains(DateUtil.formatDate(day(-20))));
        assertEquals("Modify period|true|Delete period|true", actions());
    }

    @Test
    public void modifyingThenDeletingAPeriodIsStoredPushedAndMarked() {
        select(-48);
        view(R.id.btn_mense_action1).performClick();
        Host.runUntil(() -> false, 0);
        android.app.Dialog dialog = Host.latestDialog();
        TextView start = (TextView) dialog.findViewById(R.id.start_day);
        // The modify dialog shows the current start and end as hints: days -50 and -45.
        assertEquals(DateUtil.formatDate(day(-50)), start.getHint().toString());
        assertEquals(DateUtil.formatDate(day(-45)), ((TextView) dialog.findViewById(R.id.end_day)).getHint().toString());
        start.performClick();
        Host.runUntil(() -> false, 0);
        android.app.Dialog picker = Host.latestDialog();
        DatePicker datePicker = (DatePicker) Host.find(picker.getWindow().getDecorView(), v -> v instanceof DatePicker);
        Calendar c = Calendar.getInstance();
        c.setTime(day(-49));
        // DatePicker months are zero-based like Calendar.MONTH, so the fields are passed through
        // unchanged.
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Pressing Dialog.aZu on the picker puts the picked day -49 into the start field. The same
        // press on the modify dialog then applies it.
        Host.press(picker, Dialog.aZu);
        assertEquals(DateUtil.formatDate(day(-49)), start.getText().toString());
        Host.press(dialog, Dialog.aZu);
        // Day -50 loses every mark and day -49 gains blood and circle, while the end stays at -45.
        assertTrue(Host.runUntil(() -> marks(day(-50)).isEmpty(), 5000));
        assertEquals(set("BloodIconSpan", "CircleSpan"), marks(day(-49)));
        assertTrue(store.getPeriodStarts().contains(day(-49)));
        assertTrue(store.getPeriodEnds().contains(day(-45)));
        assertTrue(pushed(PUSH_PERIODS).contains(DateUtil.formatDate(day(-49))));

        select(-48);
        view(R.id.btn_mense_action2).performClick();
        Host.runUntil(() -> false, 0);
        // The second action on day -48 is "Delete period". After Dialog.aZu is pressed on its
        // dialog, -48 keeps only the selection mark and the panel offers starting a period again.
        Host.press(Host.latestDialog(), Dialog.aZu);
        assertTrue(Host.runUntil(() -> marks(day(-48)).equals(set("SelectedDayDecorator")), 5000));
        assertFalse(store.getPeriodStarts().contains(day(-49)));
        // Only checks that some period push happened; the dates a deletion pushes are not
        // asserted.
        assertFalse(pushed(PUSH_PERIODS).isEmpty());
        assertTrue(actions().startsWith("Period starts|true"));
    }

    @Test
    public void refreshCalendarRedrawsTheShownCalendar() {
        // Writes straight to the store rather than through a panel action, so the redraw has to
        // come from refreshCalendar.
        store.storeMCPeriodStartDay(day(-10)); // a period start that arrives from elsewhere, as from a pull
        CalendarFragment.refreshCalendar(activity);
        assertTrue(Host.runUntil(() -> marks(day(-10)).contains("CircleSpan"), 5000));
    }

    @Test
    public void dayRecordIsEditedStoredPushedAndShown() {
        select(-48);
        view(R.id.btn_edit_record).performClick();
        // The edit button starts CalendarDetailActivity with the day as a "day" extra in
        // DateUtil's format, and the test builds that activity from the same intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalendarDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(DateUtil.formatDate(day(-48)), intent.getStringExtra("day"));
        Activity detail = Robolectric.buildActivity(CalendarDetailActivity.class, intent).setup().get();
        assertEquals("36.55", ((TextView) detail.findViewById(R.id.temperature_text)).getText().toString());
        assertTrue(((CheckBox) detail.findViewById(R.id.medicine_checkbox)).isChecked());
        ((TextView) detail.findViewById(R.id.temperature_text)).setText("36.70");
        ((CheckBox) detail.findViewById(R.id.sex_checkbox)).setChecked(true);
        ((TextView) detail.findViewById(R.id.note_text)).setText("ok");
        detail.findViewById(R.id.calendar_detail_save).performClick();

        TemperatureRecord record = DataManager.getDayEntryStore().getRecord(day(-48));
        // "36.70" typed as text is stored as 3670 hundredths, and exactly one records push carries
        // day -48.
        assertEquals(3670, record.getDegrees());
        assertTrue(record.isMedicine() && record.isSex() && !record.isFever() && !record.isAlcohol());
        assertEquals("ok", record.getNote());
        assertEquals(Arrays.asList(DateUtil.formatDate(day(-48))), pushed(PUSH_RECORDS));
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // Hands the detail screen's RESULT_OK back to the main activity, after which the panel
        // shows the new temperature and the sex icon.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(Host.runUntil(() -> text(R.id.temperature).equals("36.70"), 5000));
        assertEquals(View.VISIBLE, view(R.id.sex).getVisibility());
    }

    private Activity detail(Date date) {
        Intent intent = new Intent(app, CalendarDetailActivity.class);
        // Builds the detail screen for a date directly, with the same intent shape the edit button
        // sends.
        return Robolectric.buildActivity(CalendarDetailActivity.class, intent.putExtra("day", DateUtil.formatDate(date)))
                .setup().get();
    }

    @Test
    public void clearingEveryFieldDeletesTheRecordAndAThermometerReadingIsKept() {
        Activity detail = detail(day(-48));
        ((TextView) detail.findViewById(R.id.temperature_text)).setText("");
        ((CheckBox) detail.findViewById(R.id.medicine_checkbox)).setChecked(false);
        ((TextView) detail.findViewById(R.id.note_text)).setText("");
        detail.findViewById(R.id.calendar_detail_save).performClick();
        // With temperature, medicine and note cleared on day -48, the record is removed, and that
        // date is still pushed.
        assertNull(DataManager.getDayEntryStore().getRecord(day(-48)));
        assertEquals(Arrays.asList(DateUtil.formatDate(day(-48))), pushed(PUSH_RECORDS));

        DataManager.getDayEntryStore().saveRecord(new TemperatureRecord(3640, day(-3), false, false,
                false, false, true, new Date(), new Date(), null));
        detail = detail(day(-3));
        ((TextView) detail.findViewById(R.id.temperature_text)).setText("36.90");
        ((CheckBox) detail.findViewById(R.id.alcohol_checkbox)).setChecked(true);
        detail.findViewById(R.id.calendar_detail_save).performClick();
        TemperatureRecord record = DataManager.getDayEntryStore().getRecord(day(-3));
        assertEquals(3640, record.getDegrees());
        assertTrue(record.isAlcohol());
    }

    @Test
    public void aFlagChangeKeepsTheTemperatureWhereACommaMarksDecimals() {
        Locale locale = Locale.getDefault();
        // Locale.GERMANY uses a comma as decimal separator. The default is restored in finally, so
        // other tests keep their locale even if saving throws.
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity detail = detail(day(-48));
            ((CheckBox) detail.findViewById(R.id.sex_checkbox)).setChecked(true);
            detail.findViewById(R.id.calendar_detail_save).performClick();
        } finally {
            Locale.setDefault(locale);
        }
        TemperatureRecord record = DataManager.getDayEntryStore().getRecord(day(-48));
        // A save under the comma locale must keep 3655 when only the sex flag changed.
        assertEquals(3655, record.getDegrees());
        assertTrue(record.isSex());
    }
}
