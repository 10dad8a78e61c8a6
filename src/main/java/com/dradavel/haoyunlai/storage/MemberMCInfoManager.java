/*
 * Keeps period start and end days as two lists paired by position, plus a list of the start days
 * the user did not enter. The lists are mirrored from a SQLite table through greenDAO, and the
 * initial day, period length and cycle length are kept in SharedPreferences. Each store call first
 * edits the in-memory lists. It then runs extendPeriods to rebuild four predicted periods,
 * saveAndPushPeriods to re-fit unentered dates around the averages, rewrite the table and push
 * every affected day through SyncService, and reloadPeriods to read the table back sorted. Both
 * average methods sort the shared lists as a side effect, and correctPeriods re-pairs the two
 * lists when their counts differ.
 */
package com.dradavel.haoyunlai.storage;

import static com.dradavel.haoyunlai.util.DateUtil.formatDate;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.dradavel.haoyunlai.cycle.CycleCalculator;
import com.dradavel.haoyunlai.storage.mcdata.MCDataDao;
import com.dradavel.haoyunlai.storage.mcdata.MCDataDao.Properties;
import com.dradavel.haoyunlai.storage.mcdata.MCDataDaoMaster;
import com.dradavel.haoyunlai.storage.mcdata.MCDataEntry;
import com.dradavel.haoyunlai.storage.mcdata.MCDataOpenHelper;
import com.dradavel.haoyunlai.sync.SyncService;
import com.dradavel.haoyunlai.util.DateUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;

class MemberMCInfoManager implements ReadingHistoryStore {
    /**
     * Preferences file named "MemberMCInfoManager", holding the initial day, period length and
     * cycle length as strings.
     */
    private SharedPreferences prefs = null;
    private Context mContext = null;
    /**
     * Start entries sorted by day; entry i pairs with entry i of periodEnds. reloadPeriods,
     * extendPeriods and correctPeriods assign new list objects, so a list reference held elsewhere
     * goes stale after those calls.
     */
    ArrayList<MCDataEntry> periodStarts = null;
    ArrayList<MCDataEntry> periodEnds = null;
    /**
     * Start rows whose isHumanInput is false, as read by reloadPeriods, such as starts written by
     * extendPeriods, correctPeriods or adjustPeriodBoundaries.
     */
    ArrayList<MCDataEntry> overrideDays = null;

    public MemberMCInfoManager(Context context) {
        this.mContext = context;
        this.prefs = this.mContext
                .getSharedPreferences("MemberMCInfoManager", Context.MODE_PRIVATE);
        // The lists are loaded from the table at once, so every getter sees stored data right
        // after construction.
        reloadPeriods();
    }

    @Override
    public boolean setInitMCInfo(Date startDate, int periodLength, int cycleLength) {
        boolean result = true;
        DataStoreHub.logMessage("setInitMCInfo <" + formatDate(startDate) + ", "
                + periodLength + ", " + cycleLength + ">");
        // The checks short-circuit: a failed day write skips the period and cycle writes, and the
        // lists are then left untouched.
        if (!storeInitDay(startDate) || !storeInitPeriod(periodLength)
                || !storeInitCycle(cycleLength)) {
            result = false;
        } else {
            // Both lists are cleared only when both hold entries; if just one is non-empty, its
            // entries stay and the five new pairs are added to it.
            if (periodStarts.size() != 0 && periodEnds.size() != 0) {
                periodStarts.clear();
                periodEnds.clear();
            }
            // Builds five periods cycleLength apart, each ending periodLength days after its start.
            // With cycleLength 28 and periodLength 5, starts fall on days 0, 28, 56, 84 and 112 and
            // ends on days 5, 33, 61, 89 and 117. Only the first start gets the two init flags.
            for (int i = 0; i <= 4; ++i) {
                Date date = DateUtil.addDays(startDate, i * cycleLength);
                Date dateEnd = DateUtil.addDays(DateUtil.addDays(startDate, i * cycleLength), periodLength);
                MCDataEntry start = new MCDataEntry(date.getTime(), date, true,
                        i == 0, i == 0);
                periodStarts.add(start);
                MCDataEntry end = new MCDataEntry(dateEnd.getTime(), dateEnd,
                        false, false, false);
                periodEnds.add(end);
            }
            // The save step runs adjustPeriodBoundaries and correctPeriods, which may move the
            // four later periods because they are not human input; the reload then reads back what
            // was written.
            saveAndPushPeriods();
            reloadPeriods();
            result = true;
        }
        DataStoreHub.logMessage("setInitMCInfo ... " + result + " ("
                + periodStarts.size() + ", " + periodEnds.size() + ")");
        return result;
    }

    /**
     * Writes the length as a string and reads it back; returns true only if the value read parses
     * to the same number.
     */
    private boolean storeInitPeriod(int days) {
        DataStoreHub.putPref(this.prefs, "init MC period", "" + days);
        String retrieve = DataStoreHub.getPref(this.prefs, "init MC period");
        boolean result = true;
        // An unset key gives false; the parsed Integer is unboxed, so the comparison is numeric.
        if (retrieve == null || Integer.valueOf(retrieve) != days) {
            result = false;
        } else {
            result = true;
        }
        DataStoreHub.logMessage("storeInitMCPeriodToSP ... " + result + " ("
                + days + ")");
        return result;
    }

    @Override
    public int getInitPeriod() {
        String retrieve = DataStoreHub.getPref(this.prefs, "init MC period");
        // Stays 0 when no value is stored.
        int result = 0;
        if (retrieve != null) {
            result = Integer.valueOf(retrieve);
        }
        return result;
    }

    /**
     * Stores the day as formatDate text; success means the stored text equals a fresh format of
     * the same day, so only what formatDate keeps survives.
     */
    private boolean storeInitDay(Date day) {
        DataStoreHub.putPref(this.prefs, "init MC day", formatDate(day));
        String retrieve = DataStoreHub.getPref(prefs, "init MC day");

        boolean result = true;
        if (retrieve != null && retrieve.equals(formatDate(day))) {
            result = true;
        } else {
            result = false;
        }

        DataStoreHub.logMessage("storeInitMCLastDayToSP ... " + result + " ("
                + formatDate(day) + ")");

        return result;
    }

    @Override
    public Date getInitDay() {
        String retrieve = DataStoreHub.getPref(prefs, "init MC day");
        // Stays null when no initial day is stored.
        Date result = null;
        if (retrieve != null) {
            result = DateUtil.parseDate(retrieve);
        }
        return result;
    }

    /**
     * Same write-and-verify steps as storeInitPeriod, under the "init MC cycle" key.
     */
    public boolean storeInitCycle(int days) {
        DataStoreHub.putPref(this.prefs, "init MC cycle", "" + days);
        String retrieve = DataStoreHub.getPref(this.prefs, "init MC cycle");
        boolean result = true;
        if (retrieve == null || Integer.valueOf(retrieve) != days) {
            result = false;
        } else {
            result = true;
        }
        DataStoreHub.logMessage("storeInitMCCycleToSP ... " + result + " ("
                + days + ")");
        return result;
    }

    @Override
    public int getInitCycle() {
        String retrieve = DataStoreHub.getPref(this.prefs, "init MC cycle");
        // Stays 0 when no cycle is stored.
        int result = 0;
        if (retrieve != null) {
            result = Integer.valueOf(retrieve);
        }
        return result;
    }

    /**
     * Records a start day through the first matching case: an existing start day, an existing end
     * day, a day more than 20 days after the last start, or a day placed by findStartIndex. It
     * needs at least one start in the list. The rebuild, save and reload at the end run even when
     * false is returned.
     */
    @Override
    public boolean storeMCPeriodStartDay(Date date) {
        boolean returnValue = true;
        // Same day as an existing start: the entry is replaced by a human-input start on that day,
        // and its end is left alone.
        if (indexOfDate(date, periodStarts) >= 0) {
            DataStoreHub.logMessage("storeMCPeriodStartDay ... true (" + formatDate(date) + ")");
            int index = indexOfDate(date, periodStarts);
            formatDate(periodStarts.get(index).getEventDate());
            periodStarts.set(index, new MCDataEntry(date.getTime(), date, true, true));
        } else if (indexOfDate(date, periodEnds) >= 0) {
            // The day is an existing end. The start at the same index becomes this day, and the
            // end moves to day plus average length minus 1; an average of 5 and day 10 give an end
            // on day 14.
            int index = indexOfDate(date, periodEnds);
            long newDate = periodStarts.get(index).getEventDate().getTime();
            Iterator<MCDataEntry> overrideStarts = overrideDays.iterator();
            while (overrideStarts.hasNext()) {
                Date first = overrideStarts.next().getEventDate();
                if (first.getTime() == newDate) {
                    break;
                }
            }
            formatDate(periodStarts.get(index).getEventDate());
            formatDate(periodEnds.get(index).getEventDate());
            // getAveragePeriod sorts the lists in place. index still points at the same period only
            // because the lists are already sorted by reloadPeriods. It is also read before the
            // start is replaced, so the new date is not part of the average.
            int newIndex = getAveragePeriod();
            periodStarts.set(index, new MCDataEntry(date.getTime(), date, true, true));
            date = DateUtil.addDays(date, newIndex - 1);
            // The end is stored as not human input, so adjustPeriodBoundaries may later reset it
            // from the start.
            periodEnds.set(index, new MCDataEntry(date.getTime(), date, false, false));
            DataStoreHub.logMessage("storeMCPeriodStartDay ... true (" + formatDate(periodStarts.get(index).getEventDate()) + ", "
                    + formatDate(periodEnds.get(index).getEventDate()) + ")");
        } else if (DateUtil.daysBetween(date, periodStarts.get(periodStarts.size() - 1).getEventDate()) > 20) {
            // More than 20 days after the last start: a new pair is appended, ending average
            // length minus 1 days later. The lists stay unsorted until extendPeriods sorts them.
            periodStarts.add(new MCDataEntry(date.getTime(), date, true, true));
            Date dateEnd = DateUtil.addDays(date, getAveragePeriod() - 1);
            periodEnds.add(new MCDataEntry(dateEnd.getTime(), dateEnd, false, false));
            DataStoreHub.logMessage("storeMCPeriodStartDay ... true ("
                    + formatDate(date) + ", " + formatDate(dateEnd) + ")");
        } else {
            // Otherwise findStartIndex picks the period the day belongs to, or -1.
            int index = findStartIndex(date);
            if (index >= 0) {
                // When CycleCalculator rejects the shift from that start, the day is taken as a
                // new period and appended instead of moving the old one.
                if (!CycleCalculator.isValidOffset(DateUtil.daysBetween(date, periodStarts.get(index).getEventDate()))) {
                    Date newdate = DateUtil.addDays(date, getAveragePeriod() - 1);
                    DataStoreHub.logMessage("storeMCPeriodStartDay ... true add (" + formatDate(date) + ", " + formatDate(newdate) + ")");
                    periodStarts.add(new MCDataEntry(date.getTime(), date, true, true));
                    periodEnds.add(new MCDataEntry(newdate.getTime(), newdate, false, false));
                } else {
                    DataStoreHub.logMessage("storeMCPeriodStartDay ... true (" + formatDate(date) + ") replace (" + formatDate(periodStarts.get(index).getEventDate()) + ")");
                    // The old start and end are kept so the end can shift by the same amount. An
                    // old start on day 10 with an unentered end on day 14 and a new start on day
                    // 12 give an end on day 16. An end entered by the user stays put.
                    MCDataEntry start = periodStarts.get(index);
                    MCDataEntry prev = periodEnds.get(index);
                    formatDate(periodStarts.get(index).getEventDate());
                    periodStarts.set(index, new MCDataEntry(date.getTime(), date, true, true));
                    if (!prev.getIsHumanInput()) {
                        Date next = DateUtil.addDays(prev.getEventDate(), DateUtil.daysBetween(date, start.getEventDate()));
                        periodEnds.set(index, new MCDataEntry(next.getTime(), next, false, false));
                    }
                }
            } else {
                DataStoreHub.logMessage("storeMCPeriodStartDay ... false (" + formatDate(date) + ") replace (null)");
                // False is returned, but the lists still go through the rebuild, save and reload
                // below.
                returnValue = false;
            }
        }
        // Drops every pair whose start is not human input and adds four fresh predictions after
        // the newest entered start; the save and reload after it bring the table and the sorted
        // lists in line.
        extendPeriods();
        saveAndPushPeriods();
        reloadPeriods();
        return returnValue;
    }

    /**
     * Mirrors storeMCPeriodStartDay for an end day, except that a day which is already a start is
     * refused. Any new pair added here gets a start of day minus average length plus 1, marked
     * human input. The rebuild, save and reload run even when false is returned.
     */
    @Override
    public boolean storeMCPeriodEndDay(Date date) {
        boolean returnValue = true;
        if (indexOfDate(date, periodEnds) >= 0) {
            DataStoreHub.logMessage("storeMCPeriodEndDay ... true (" + formatDate(date) + ")");
            int index = indexOfDate(date, periodEnds);
            formatDate(periodEnds.get(index).getEventDate());
            // Same day as an existing end: the entry is rewritten as a human-input end.
            periodEnds.set(index, new MCDataEntry(date.getTime(), date, false, true));
        } else if (indexOfDate(date, periodStarts) >= 0) {
            // This path refuses an end on a day that already holds a start.
            returnValue = false;
            DataStoreHub.logMessage("storeMCPeriodEndDay ... false (" + formatDate(date) + ") is in start days");
        } else if (DateUtil.daysBetween(date, periodEnds.get(periodEnds.size() - 1).getEventDate()) > 20) {
            // An average length of 5 and an end on day 40 give a start on day 36.
            Date dateStart = DateUtil.addDays(date, -1 * getAveragePeriod() + 1);
            periodEnds.add(new MCDataEntry(date.getTime(), date, false, true));
            periodStarts.add(new MCDataEntry(dateStart.getTime(), dateStart, true, true));
            DataStoreHub.logMessage("storeMCPeriodEndDay ... true ("
                    + formatDate(DateUtil.addDays(date, -1 * getAveragePeriod() + 1)) + ", " + formatDate(date)
                    + ")");
        } else {
            // findEndIndex picks the end to move; with a valid offset only the end is replaced,
            // and its start stays where it was.
            int index = findEndIndex(date);
            if (index >= 0) {
                // An offset that CycleCalculator rejects means a separate period, appended with an
                // entered start and end.
                if (!CycleCalculator.isValidOffset(DateUtil.daysBetween(date, periodEnds.get(index).getEventDate()))) {
                    Date newDateStart = DateUtil.addDays(date, -1 * getAveragePeriod() + 1);
                    DataStoreHub.logMessage("storeMCPeriodEndDay ... true add (" + formatDate(newDateStart) + ", " + formatDate(date) + ")");
                    periodStarts.add(new MCDataEntry(newDateStart.getTime(), newDateStart, true, true));
                    periodEnds.add(new MCDataEntry(date.getTime(), date, false, true));
                } else {
                    DataStoreHub.logMessage("storeMCPeriodEndDay ... true (" + formatDate(date) + ") replace ("
                            + formatDate(periodEnds.get(index).getEventDate()) + ")");
                    formatDate(periodEnds.get(index).getEventDate());
                    periodEnds.set(index, new MCDataEntry(date.getTime(), date, false, true));
                }
            } else {
                // No matching end: false is returned, but the steps below still run.
                returnValue = false;
                DataStoreHub.logMessage("storeMCPeriodEndDay ... false (" + formatDate(date) + ") replace (null)");
            }
        }
        extendPeriods();
        saveAndPushPeriods();
        reloadPeriods();
        return returnValue;
    }

    /**
     * Keeps only pairs whose start is human input, which throws away every earlier prediction. It
     * then appends four predictions 30, 60, 90 and 120 days after the newest kept start, each
     * ending 6 days after its start. A newest start on day 0 gives periods (30, 36), (60, 66),
     * (90, 96) and (120, 126). At least one kept pair is needed for the base lookup.
     */
    private void extendPeriods() {
        ArrayList<MCDataEntry> newPeriodStarts = new ArrayList<MCDataEntry>(periodStarts.size());
        ArrayList<MCDataEntry> newPeriodEnds = new ArrayList<MCDataEntry>(periodEnds.size());
        int len = periodStarts.size();
        // Only positions with both a start and an end are kept; extra entries on the longer list
        // are dropped.
        if (len > periodEnds.size()) {
            len = periodEnds.size();
        }
        for (int i = 0; i < len; i++) {
            if (periodStarts.get(i).getIsHumanInput()) {
                newPeriodStarts.add(periodStarts.get(i));
                newPeriodEnds.add(periodEnds.get(i));
            }
        }
        periodStarts = newPeriodStarts;
        periodEnds = newPeriodEnds;
        // Sorting after filtering makes the last start the newest one, which serves as the base.
        sortAll();
        Date base = periodStarts.get(periodStarts.size() - 1).getEventDate();
        for (int i = 1; i <= 4; i++) {
            Date dateStart = DateUtil.addDays(base, i * 30);
            Date dateEnd = DateUtil.addDays(DateUtil.addDays(base, i * 30), 6);
            // i == 0 is never true in this loop, so all four predictions are stored as neither
            // human input nor init, and reloadPeriods puts their starts in overrideDays.
            MCDataEntry start = new MCDataEntry(dateStart.getTime(), dateStart, true, i == 0, i == 0);
            periodStarts.add(start);
            MCDataEntry end = new MCDataEntry(dateEnd.getTime(), dateEnd, false, false, false);
            periodEnds.add(end);
        }
    }

    /**
     * Appends the record's entry to the start or end list without sorting or saving; nothing
     * reaches the table until flushPeriods or a store call saves the lists. An init start also
     * rewrites the initial day preference.
     */
    @Override
    public boolean saveRecord(MeasurementRecord record) {
        if (record.isTypeStart()) {
            periodStarts.add(record.toStorageEntry());

            if (record.isInit()) {
                storeInitDay(DateUtil.parseDate(record.getDateString()));
            }
        } else {
            periodEnds.add(record.toStorageEntry());
        }
        return true;
    }

    /**
     * Saves and reloads without extendPeriods, so entries added through saveRecord are kept even
     * when they are not human input, though adjustPeriodBoundaries and correctPeriods may still
     * move them.
     */
    @Override
    public void flushPeriods() {
        this.saveAndPushPeriods();
        this.reloadPeriods();
    }

    /**
     * Removes the first pair whose range, inclusive of both days, holds the date; a pair on days
     * 10 to 14 is removed for day 14. Returns false and changes nothing when no range matches.
     * adjustPeriodBoundaries runs here and again inside saveAndPushPeriods.
     */
    @Override
    public boolean deletePeriod(Date date) {
        boolean deleted = false;
        int index = -1;
        for (int i = 0; i < periodStarts.size() && i < periodEnds.size(); ++i) {
            Date start = periodStarts.get(i).getEventDate();
            Date end = periodEnds.get(i).getEventDate();
            if (DateUtil.daysBetween(date, start) >= 0 && DateUtil.daysBetween(end, date) >= 0) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            deleted = true;
            DataStoreHub.logMessage("deleteMCPeriod ... " + "true rm("
                    + periodStarts.get(index).getEventDate() + ", "
                    + periodEnds.get(index).getEventDate() + ")");
            formatDate(periodStarts.get(index)
                    .getEventDate());
            formatDate(periodEnds.get(index).getEventDate());
            periodStarts.remove(index);
            periodEnds.remove(index);
            adjustPeriodBoundaries();
            saveAndPushPeriods();
            reloadPeriods();
        }
        return deleted;
    }

    @Override
    public ArrayList<Date> getPeriodStarts() {
        // Dates come out in list order, which is sorted by day after every reload.
        ArrayList<Date> array = new ArrayList<Date>(periodStarts.size());
        Iterator<MCDataEntry> iter = periodStarts.iterator();
        while (iter.hasNext()) {
            array.add(iter.next().getEventDate());
        }
        return array;
    }

    @Override
    public ArrayList<Date> getPeriodEnds() {
        ArrayList<Date> array = new ArrayList<Date>(periodEnds.size());
        Iterator<MCDataEntry> iter = periodEnds.iterator();
        while (iter.hasNext()) {
            array.add(iter.next().getEventDate());
        }
        return array;
    }

    @Override
    public ArrayList<Date> getPredictedStarts() {
        // These are the start days not entered by the user, as of the last reload; entries added
        // since then are not in this list.
        ArrayList<Date> array = new ArrayList<Date>(overrideDays.size());
        Iterator<MCDataEntry> iter = overrideDays.iterator();
        while (iter.hasNext()) {
            array.add(iter.next().getEventDate());
        }
        return array;
    }

    /**
     * Lists every day from each start up to and including its end. A start on day 0 with an
     * end on day 5 yields six dates.
     */
    @Override
    public ArrayList<Date> getPeriodDays() {
        ArrayList<Date> array = null;
        // Only positions with both a start and an end are walked; a start later than its end adds
        // no days.
        int len = periodStarts.size();
        if (len > periodEnds.size()) {
            len = periodEnds.size();
        }
        array = new ArrayList<Date>(len);
        for (int i = 0; i < len; i++) {
            Date date = periodStarts.get(i).getEventDate();
            while (!DateUtil
                    .isAfter(date, periodEnds.get(i).getEventDate())) {
                array.add(date);
                date = DateUtil.addDays(date, 1);
            }
        }
        return array;
    }

    /**
     * Linear match on strings; callers pass formatted days, so two times on the same day match.
     */
    private boolean containsDate(String date, ArrayList<String> array) {
        boolean result = false;
        Iterator<String> iter = array.iterator();
        while (iter.hasNext()) {
            String one = iter.next();
            if (date.equals(one)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Same day walk as getPeriodDays, limited to periods whose start day appears in overrideDays.
     * Days are compared as formatted strings, so the time of day is ignored.
     */
    @Override
    public ArrayList<Date> getPredictedPeriodDays() {
        ArrayList<Date> array = null;
        int len = periodStarts.size();
        if (len > periodEnds.size()) {
            len = periodEnds.size();
        }
        array = new ArrayList<Date>(len);
        // Formatted once up front, so the check for each period compares day strings.
        ArrayList<String> overrideStarts = new ArrayList<String>(
                overrideDays.size());
        Iterator<MCDataEntry> oiter = overrideDays.iterator();
        while (oiter.hasNext()) {
            Date date = oiter.next().getEventDate();
            overrideStarts.add(formatDate(date));
        }
        for (int i = 0; i < len; i++) {
            String date = formatDate(periodStarts.get(i).getEventDate());
            if (containsDate(date, overrideStarts)) {
                Date date2 = periodStarts.get(i).getEventDate();
                while (!DateUtil.isAfter(date2, periodEnds.get(i)
                        .getEventDate())) {
                    array.add(date2);
                    date2 = DateUtil.addDays(date2, 1);
                }
            }
        }
        return array;
    }

    /**
     * Complement of getPredictedPeriodDays: only periods whose start day is not in overrideDays.
     */
    @Override
    public ArrayList<Date> getEnteredPeriodDays() {
        ArrayList<Date> array = null;
        int len = periodStarts.size();
        if (len > periodEnds.size()) {
            len = periodEnds.size();
        }
        array = new ArrayList<Date>(len);
        ArrayList<String> overrideStarts = new ArrayList<String>(
                overrideDays.size());
        Iterator<MCDataEntry> oiter = overrideDays.iterator();
        while (oiter.hasNext()) {
            Date date = oiter.next().getEventDate();
            overrideStarts.add(formatDate(date));
        }
        for (int i = 0; i < len; i++) {
            String date = formatDate(periodStarts.get(i).getEventDate());
            if (!containsDate(date, overrideStarts)) {
                Date date2 = periodStarts.get(i).getEventDate();
                while (!DateUtil.isAfter(date2, periodEnds.get(i)
                        .getEventDate())) {
                    array.add(date2);
                    date2 = DateUtil.addDays(date2, 1);
                }
            }
        }
        return array;
    }

    /**
     * Searches starts before ends, so a day holding both returns the start. The formatted day is
     * passed twice to the record. Returns null for a null date or when no day matches.
     */
    @Override
    public MeasurementRecord getRecord(String date) {
        MeasurementRecord record = null;
        MCDataEntry entry = null;
        if (date != null) {
            Iterator<MCDataEntry> sIter = periodStarts.iterator();
            while (sIter.hasNext()) {
                entry = sIter.next();
                if (date.equals(formatDate(entry.getEventDate()))) {
                    record = new MeasurementRecord(formatDate(entry
                            .getEventDate()), formatDate(entry.getEventDate()),
                            entry.getIsHumanInput(), entry.getIsInit(),
                            entry.getIsTypeStart());
                    break;
                }
            }

            if (record == null) {
                Iterator<MCDataEntry> eIter = periodEnds.iterator();
                while (eIter.hasNext()) {
                    entry = eIter.next();
                    if (date.equals(formatDate(entry.getEventDate()))) {
                        record = new MeasurementRecord(formatDate(entry
                                .getEventDate()), formatDate(entry
                                .getEventDate()), entry.getIsHumanInput(),
                                entry.getIsInit(), entry.getIsTypeStart());
                        break;
                    }
                }
            }
        }
        return record;
    }

    /**
     * Returns the first index whose entry falls on the same day per DateUtil.isSameDay, or -1 when
     * there is none.
     */
    private int indexOfDate(Date date, ArrayList<MCDataEntry> array) {
        int index = -1;
        for (int i = 0; i < array.size(); i++) {
            if (DateUtil.isSameDay(date, (array.get(i).getEventDate()))) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * "start" deletes the rows with isTypeStart true and "end" those with it false. Any other
     * string deletes nothing. The days of the deleted rows are added to days.
     */
    private void deleteRecordsByType(String type, TreeSet<String> days) {
        // Each table helper in this class opens its own helper and connection, and closes the
        // database before returning.
        MCDataOpenHelper helper = new MCDataOpenHelper(mContext,
                "MCDataDao", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        MCDataDaoMaster daoMaster = new MCDataDaoMaster(db);
        MCDataDao dao = daoMaster.newSession().getMCDataDao();

        QueryBuilder<MCDataEntry> queryBuilder = dao.queryBuilder();
        if (type.equals("start")) {
            queryBuilder.where(Properties.isTypeStart.eq(true));
        } else if (type.equals("end")) {
            queryBuilder.where(Properties.isTypeStart.eq(false));
        } else {
            queryBuilder = null;
        }

        // list() runs the query; it runs again to get the iterator.
        if (queryBuilder != null && queryBuilder.list() != null) {
            Iterator<MCDataEntry> iter = queryBuilder.list().iterator();
            while (iter.hasNext()) {
                MCDataEntry entry = iter.next();
                days.add(formatDate(entry.getEventDate()));
                dao.delete(entry);
            }
        }
        db.close();
    }

    /**
     * Matches rows whose stored eventDate equals the entry's exactly, whether start or end. A copy
     * carrying the row's id is returned only for exactly one match; zero or several matches give
     * null, and saveEntry then inserts.
     */
    private MCDataEntry findEntry(MCDataEntry entry) {
        MCDataEntry targetEntry = null;
        MCDataOpenHelper helper = new MCDataOpenHelper(mContext,
                "MCDataDao", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        MCDataDaoMaster daoMaster = new MCDataDaoMaster(db);
        MCDataDao dao = daoMaster.newSession().getMCDataDao();

        QueryBuilder<MCDataEntry> queryBuilder = dao.queryBuilder();
        queryBuilder.where(Properties.eventDate.eq(entry.getEventDate()));
        if (queryBuilder.list() != null && queryBuilder.list().size() == 1) {
            MCDataEntry oldEntry = queryBuilder.list().get(0);
            targetEntry = new MCDataEntry(oldEntry.getId(),
                    oldEntry.getEventDate(), oldEntry.getIsTypeStart(),
                    oldEntry.getIsHumanInput(), oldEntry.getIsInit());
        } else {
            targetEntry = null;
        }

        db.close();

        return targetEntry;
    }

    /**
     * Update-or-insert keyed on the exact event time. An inserted entry keeps the id it was built
     * with; entries built in this class use the date's millisecond value as id.
     */
    private void saveEntry(MCDataEntry entry) {
        MCDataOpenHelper helper = new MCDataOpenHelper(mContext,
                "MCDataDao", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        MCDataDaoMaster daoMaster = new MCDataDaoMaster(db);
        MCDataDao dao = daoMaster.newSession().getMCDataDao();

        MCDataEntry targetEntry = null;
        // findEntry opens a second connection while this one is still open.
        targetEntry = findEntry(entry);
        if (targetEntry != null) {
            targetEntry.setEventDate(entry.getEventDate());
            targetEntry.setIsTypeStart(entry.getIsTypeStart());
            targetEntry.setIsHumanInput(entry.getIsHumanInput());
            targetEntry.setIsInit(entry.getIsInit());
            DataStoreHub.logMessage("updateNewRecord = "
                    + formatDate(entry.getEventDate()) + " ... "
                    + (entry.getIsTypeStart() ? "s" : "e"));
            dao.update(targetEntry);
        } else {
            DataStoreHub.logMessage("addNewRecord = "
                    + formatDate(entry.getEventDate()) + " ... "
                    + (entry.getIsTypeStart() ? "s" : "e"));
            dao.insert(entry);
        }

        db.close();
    }

    /**
     * Repairs the lists before saving. When the counts differ, starts and ends are re-paired; then
     * any start on or after today whose gap from the previous start CycleCalculator rejects is
     * moved.
     */
    private void correctPeriods() {
        // 当前日期
        Date today = DateUtil.today();
        int slen = periodStarts.size();
        int elen = periodEnds.size();
        if (slen != elen) {
            // 去掉能够不匹配的 end
            ArrayList<MCDataEntry> starts = new ArrayList<MCDataEntry>(
                    periodStarts.size());
            ArrayList<MCDataEntry> ends = new ArrayList<MCDataEntry>(
                    periodEnds.size());
            // Each start takes the first remaining end on or after it; ends before it are skipped,
            // and a start left with no end is dropped. Starts on days 0 and 30 with ends on days
            // -3, 5 and 35 give pairs (0, 5) and (30, 35).
            for (int s = 0, e = 0; s < slen && e < elen; s++, e++) {
                Date start = periodStarts.get(s).getEventDate();
                // 选定 end
                while (e < elen
                        && !DateUtil.isOnOrAfter(periodEnds.get(e)
                        .getEventDate(), start)) {
                    e++;
                }
                if (e < elen) {
                    starts.add(periodStarts.get(s));
                    ends.add(periodEnds.get(e));
                }
            }
            periodStarts = starts;
            periodEnds = ends;
        }
        sortAll();

        // 修改出错的日期
        int defaultCycle = this.getAverageCycle();
        // Minus 1 because an end is stored as the last day, at start plus length minus 1.
        int defaultPeriod = getAveragePeriod() - 1;
        int len = periodStarts.size();
        // Starts at 1 because each check needs the previous start. Only starts on or after today
        // are moved. A moved period is set to the previous start plus getAverageCycle(), with its
        // end getAveragePeriod() - 1 days later. Both entries are marked as not human input.
        for (int i = 1; i < len; i++) {
            if ((DateUtil.isOnOrAfter(periodStarts.get(i).getEventDate(), today))) {
                if (!CycleCalculator.isValidCycleLength(DateUtil.daysBetween(
                        periodStarts.get(i).getEventDate(),
                        periodStarts.get(i - 1).getEventDate()))) {
                    Date dStart = periodStarts.get(i).getEventDate();
                    Date dEnd = periodEnds.get(i).getEventDate();
                    // A moved start serves as the previous start in the next round, so corrections
                    // can chain. With a previous start on day 0 and an average cycle of 28, a
                    // rejected start on day 5 moves to day 28.
                    Date newDateStart = DateUtil.addDays(periodStarts.get(i - 1).getEventDate(), defaultCycle);
                    Date newDateEnd = DateUtil.addDays(newDateStart, defaultPeriod);
                    DataStoreHub.logMessage("correctMCPeriod ... add ("
                            + formatDate(newDateStart) + ", " + formatDate(newDateEnd)
                            + ")");
                    periodStarts.set(i, new MCDataEntry(newDateStart.getTime(), newDateStart, true, false));
                    periodEnds.set(i, new MCDataEntry(newDateEnd.getTime(), newDateEnd, false, false));
                }
            }
        }
    }

    private void saveAndPushPeriods() {
        // Boundaries are adjusted before correctPeriods, which then checks the adjusted starts.
        adjustPeriodBoundaries();
        correctPeriods();

        // All start rows are deleted before the starts are rewritten, so starts removed from the
        // list do not stay in the table. End rows are still present while starts are written.
        // The days of the old rows are pushed too: a day no longer in the lists goes to the
        // server as a deletion.
        TreeSet<String> allDates = new TreeSet<String>();
        // deleteRecordsByType also adds the days of the removed rows to allDates.
        deleteRecordsByType("start", allDates);
        for (MCDataEntry entry : periodStarts) {
            saveEntry(entry);
        }
        deleteRecordsByType("end", allDates);
        for (MCDataEntry entry : periodEnds) {
            saveEntry(entry);
        }

        Iterator<MCDataEntry> iter = periodStarts.iterator();
        while (iter.hasNext()) {
            allDates.add(formatDate(iter.next().getEventDate()));
        }
        iter = periodEnds.iterator();
        while (iter.hasNext()) {
            allDates.add(formatDate(iter.next().getEventDate()));
        }
        // The TreeSet sorts the day strings and drops duplicates, so each day appears once in the
        // array.
        String[] allDatesArray = allDates.toArray(new String[allDates.size()]);
        // Every day of the old rows and the current lists is sent under this action name through
        // SyncService.sendAction.
        SyncService.sendAction(mContext, "com.bbt.syncservice.ACTION_PUSH_MC_PERIODS", allDatesArray);
    }

    /**
     * Re-fits periods whose end is after today around the averages, and only when CycleCalculator
     * accepts both the average length offset and the average cycle. An entered start with an
     * unentered end gets end = start plus average length minus 1; an entered start on day 10 with
     * an average of 5 gives day 14. An unentered start with an entered end gets start = end minus
     * that offset. A pair with both days unentered, past index 0, moves to previous start plus
     * average cycle. Pairs with both days entered are left alone.
     */
    private void adjustPeriodBoundaries() {
        int defaultPeriod = getAveragePeriod() - 1;
        int defaultCycle = getAverageCycle();

        Date today = DateUtil.today();
        if (CycleCalculator.isValidPeriodLength(defaultPeriod)
                && CycleCalculator.isValidCycleLength(defaultCycle)) {
            for (int i = 0; i < periodStarts.size() && i < periodEnds.size(); ++i) {
                Date start = periodStarts.get(i).getEventDate();
                Date end = periodEnds.get(i).getEventDate();
                // A period counts as over when today is on or after its end; only pairs with later
                // ends change.
                if (!DateUtil.isOnOrAfter(today, end)) {
                    int f1 = (periodStarts.get(i).getIsHumanInput() ? 0 : 1);
                    int f2 = (periodEnds.get(i).getIsHumanInput() ? 0 : 1);
                    if (f1 == 0 && f2 == 1) {
                        Date newEnd = DateUtil.addDays(start, defaultPeriod);
                        formatDate(end);
                        periodEnds.set(i, new MCDataEntry(newEnd.getTime(), newEnd, false, false));
                    } else if (f1 == 1 && f2 == 0) {
                        Date newStart = DateUtil.addDays(end, -defaultPeriod);
                        formatDate(start);
                        periodStarts.set(i, new MCDataEntry(newStart.getTime(), newStart, true, false));
                    } else if (f1 == 1 && i > 0) {
                        Date dStart = DateUtil.addDays(periodStarts.get(i - 1).getEventDate(), defaultCycle);
                        Date dEnd = DateUtil.addDays(dStart, defaultPeriod);
                        formatDate(start);
                        formatDate(end);
                        periodStarts.set(i, new MCDataEntry(dStart.getTime(), dStart, true, false));
                        periodEnds.set(i, new MCDataEntry(dEnd.getTime(), dEnd, false, false));
                    }
                }
            }
        }
    }

    /**
     * Drops the in-memory lists and reads them back from the table: all start rows, all end rows,
     * and the start rows not entered by the user; then sorts all three. Changes made to the lists
     * without saving are lost.
     */
    private void reloadPeriods() {
        periodStarts = null;
        periodEnds = null;
        periodStarts = new ArrayList<MCDataEntry>(200);
        periodEnds = new ArrayList<MCDataEntry>(200);
        overrideDays = new ArrayList<MCDataEntry>(200);

        MCDataOpenHelper helper = new MCDataOpenHelper(mContext,
                "MCDataDao", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        MCDataDaoMaster daoMaster = new MCDataDaoMaster(db);
        MCDataDao dao = daoMaster.newSession().getMCDataDao();

        QueryBuilder<MCDataEntry> queryBuilder = dao.queryBuilder();
        queryBuilder.where(Properties.isTypeStart.eq(true));
        if (queryBuilder.list() != null) {
            Iterator<MCDataEntry> iter = queryBuilder.list().iterator();
            while (iter.hasNext()) {
                periodStarts.add(iter.next());
            }
        }

        queryBuilder = dao.queryBuilder();
        queryBuilder.where(Properties.isTypeStart.eq(false));
        if (queryBuilder.list() != null) {
            Iterator<MCDataEntry> iter = queryBuilder.list().iterator();
            while (iter.hasNext()) {
                periodEnds.add(iter.next());
            }
        }

        queryBuilder = dao.queryBuilder();
        // QueryBuilder combines the two conditions with AND.
        queryBuilder.where(Properties.isTypeStart.eq(true),
                Properties.isHumanInput.eq(false));
        if (queryBuilder.list() != null) {
            Iterator<MCDataEntry> iter = queryBuilder.list().iterator();
            while (iter.hasNext()) {
                overrideDays.add(iter.next());
            }
        }
        db.close();
        sortAll();
    }

    /**
     * Finds which period a start day belongs to; it needs a non-empty start list. A day on or
     * before the first start maps to 0, and one on or after the last start maps to the last index.
     * Between those, period i covers from the previous end (or the first start when i is 0) up to,
     * but not including, end i. Returns -1 when no window fits.
     */
    private int findStartIndex(Date newDate) {
        int index = -1;
        int defaultIndex = 0;
        Date start, prev;
        // smaller than list head
        if (DateUtil.daysBetween(periodStarts.get(0).getEventDate(), newDate) >= 0) {
            index = defaultIndex;
        }
        // bigger than list tail
        else if (DateUtil.daysBetween(newDate,
                periodStarts.get(periodStarts.size() - 1).getEventDate()) >= 0) {
            index = periodStarts.size() - 1;
        }
        // in between
        else {
            // With starts on days 0, 30 and 60 and ends on days 5, 35 and 65, day 20 lies in [5,
            // 35) and maps to 1.
            int len = periodEnds.size();
            for (int i = 0; i < len; i++) {
                if (i == 0) {
                    start = periodStarts.get(i).getEventDate();
                } else {
                    start = periodEnds.get(i - 1).getEventDate();
                }
                prev = periodEnds.get(i).getEventDate();
                if (DateUtil.isOnOrAfter(newDate, start)
                        && !(DateUtil.isOnOrAfter(newDate, prev))) {
                    index = i;
                    break;
                }
            }
        }
        // Guards against an index past the start list when there are more ends than starts; -1
        // passes through unchanged.
        if (index < periodStarts.size()) {
            return index;
        } else {
            return -1;
        }
    }

    /**
     * Finds which end an end day belongs to; it needs a non-empty end list. A day on or before the
     * first end gives 0, and one on or after the last end gives the last index. Between those, the
     * window from start i - 1 up to, but not including, start i yields i - 1. With starts on days
     * 0, 30 and 60, day 40 gives 1.
     */
    private int findEndIndex(Date newDate) {
        int index = -1;
        int defaultIndex = 0;
        Date start, prev;
        // smaller than list head
        if (DateUtil.daysBetween(periodEnds.get(0).getEventDate(), newDate) >= 0) {
            index = defaultIndex;
        }
        // bigger than list tail
        else if (DateUtil.daysBetween(newDate,
                periodEnds.get(periodEnds.size() - 1).getEventDate()) >= 0) {
            index = periodEnds.size() - 1;
        }
        // in between; falls back to the first entry when no gap matches
        else {
            index = defaultIndex;
            int len = periodStarts.size();
            for (int i = 1; i < len; i++) {
                start = periodStarts.get(i - 1).getEventDate();
                prev = periodStarts.get(i).getEventDate();
                if (DateUtil.isOnOrAfter(newDate, start)
                        && !(DateUtil.isOnOrAfter(newDate, prev))) {
                    index = i - 1;
                    break;
                }
            }
        }
        if (index < periodEnds.size()) {
            return index;
        } else {
            return -1;
        }
    }

    /**
     * All three lists share one day comparator; Collections.sort is stable, so entries on the same
     * day keep their relative order.
     */
    private void sortAll() {
        // sort
        Collections.sort(periodStarts, dateComparator);
        Collections.sort(periodEnds, dateComparator);
        Collections.sort(overrideDays, dateComparator);
    }

    /**
     * Orders by day: the same day gives 0, otherwise 1 when entry1 is later and -1 when it is
     * earlier. It casts to MCDataEntry, so only lists of those can be sorted with it.
     */
    private final Comparator<Object> dateComparator = new Comparator<Object>() {
        public int compare(Object obj1, Object obj2) {
            int result = -1;
            MCDataEntry entry1 = (MCDataEntry) obj1;
            MCDataEntry entry2 = (MCDataEntry) obj2;
            if (DateUtil.isSameDay(entry1.getEventDate(), entry2.getEventDate())) {
                result = 0;
            } else if (DateUtil.isOnOrAfter(entry1.getEventDate(), entry2.getEventDate())) {
                result = 1;
            }
            return result;
        }
    };


    /**
     * Averages the gaps between consecutive starts, using at most the three newest gaps whose
     * earlier start is on or before today and was entered by the user. Integer division truncates,
     * so gaps of 28, 29 and 31 give 88 / 3 = 29. A result outside 21 to 40, or having no gap,
     * gives 30.
     */
    @Override
    public int getAverageCycle() {
        int result = 30;
        int count = 0;
        int total = 0;
        int len = periodStarts.size();
        if (len > periodEnds.size()) {
            len = periodEnds.size();
        }
        // sort
        sortAll();
        // flag counts down to 2, 1 and 0 for the first three matches; from the fourth match on it
        // is negative and the gap is skipped.
        int flag = 3;

        Date today = DateUtil.today();
        if (len > 0) {
            for (int i = len - 1; i >= 1; i--) {
                if (DateUtil.isOnOrAfter(today, periodStarts.get(i - 1)
                        .getEventDate())) {
                    if (periodStarts.get(i - 1).getIsHumanInput()) {
                        flag--;
                        if (flag >= 0) {
                            int differ = DateUtil.daysBetween(periodStarts
                                    .get(i).getEventDate(), periodStarts
                                    .get(i - 1).getEventDate());
                            total += differ;
                            count++;
                        }
                    }
                }
            }
        }

        // A total of zero with a non-zero count also falls back to 30.
        if (total != 0 && count != 0) {
            result = total / count;
            if (result < 21
                    || result > 40) {
                result = 30;
            }
        } else {
            result = 30;
        }
        return result;
    }

    /**
     * Averages the inclusive lengths (end minus start plus 1) of at most the three newest periods
     * whose start is on or before today and was entered by the user. A start on day 0 with an end
     * on day 4 counts as 5. A result outside 2 to 10, or having no period, gives 6.
     */
    @Override
    public int getAveragePeriod() {
        int result = 6;
        int count = 0;
        int total = 0;
        int len = periodStarts.size();
        if (len > periodEnds.size()) {
            len = periodEnds.size();
        }
        sortAll();
        int flag = 3;

        Date today = DateUtil.today();
        if (len > 0) {
            for (int i = len - 1; i >= 0; i--) {
                if (DateUtil.isOnOrAfter(today, periodStarts.get(i)
                        .getEventDate())) {
                    if (periodStarts.get(i).getIsHumanInput()) {
                        flag--;
                        if (flag >= 0) {
                            int differ = DateUtil.daysBetween(
                                    periodEnds.get(i).getEventDate(),
                                    periodStarts.get(i).getEventDate()) + 1;
                            total += differ;
                            count++;
                        }
                    }
                }
            }
        }
        if (total != 0 && count != 0) {
            // Integer division truncates: lengths of 5, 5 and 6 give 16 / 3 = 5.
            result = total / count;
            if (result < 2
                    || result > 10) {
                result = 6;
            }
        } else {
            result = 6;
        }

        return result;
    }
}
