package com.dradavel.haoyunlai.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradavel.haoyunlai.testing.Host;
import com.dradavel.haoyunlai.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The period rules of the store the calendar and the records list use (DataManager.getRecordStore). */
@RunWith(RobolectricTestRunner.class)
public class PeriodStoreTest {

    private static List<Date> days(int... offsets) {
        List<Date> dates = new ArrayList<>();
        for (int offset : offsets) {
            dates.add(DateUtil.addDays(DateUtil.today(), offset));
        }
        return dates;
    }

    @Test
    public void startEndAndDeleteOfAPeriodAndWhatIsPredictedFromThem() {
        Host.freshApp();
        DataManager.init(RuntimeEnvironment.getApplication());
        ReadingHistoryStore store = DataManager.getRecordStore();

        // The first-run answers: last period 60 days ago, 5 days long, a 28-day cycle
        assertTrue(store.setInitMCInfo(days(-60).get(0), 5, 28));
        assertEquals(days(-60, -32, -4, 24, 52), store.getPeriodStarts());
        assertEquals(days(-55, -27, 1, 29, 57), store.getPeriodEnds());
        assertEquals(days(-32, -4, 24, 52), store.getPredictedStarts());
        assertEquals(28, store.getAverageCycle());
        assertEquals(6, store.getAveragePeriod());

        // A start on the first period's end moves that period; an end on a start day is refused
        assertTrue(store.storeMCPeriodStartDay(days(-55).get(0)));
        assertFalse(store.storeMCPeriodEndDay(days(-55).get(0)));
        assertEquals(days(-55), store.getPeriodStarts().subList(0, 1));
        assertEquals(days(-50), store.getPeriodEnds().subList(0, 1));
        assertEquals(days(-25, 5, 35, 65), store.getPredictedStarts());

        // A start near a predicted one takes its place, and its end is kept as given
        assertTrue(store.storeMCPeriodStartDay(days(-31).get(0)));
        assertTrue(store.storeMCPeriodEndDay(days(-27).get(0)));
        assertEquals(days(-55, -31), store.getPeriodStarts().subList(0, 2));
        assertEquals(days(-50, -27), store.getPeriodEnds().subList(0, 2));
        assertFalse(store.getPredictedStarts().contains(days(-31).get(0)));
        assertEquals(5, store.getAveragePeriod());
        // 27 days apart: the average of the gaps from -55 to -31 and from -31 to the first prediction, -1
        assertEquals(days(-4, 23, 50, 77), store.getPredictedStarts());

        // Deleting the days of a period removes it; a day outside every period deletes nothing
        assertTrue(store.deletePeriod(days(-29).get(0)));
        assertFalse(store.getPeriodStarts().contains(days(-31).get(0)));
        assertEquals(days(-55), store.getPeriodStarts().subList(0, 1));
        assertFalse(store.deletePeriod(days(-40).get(0)));
        assertEquals(days(-4, 26, 56, 86), store.getPredictedStarts());
    }
}
