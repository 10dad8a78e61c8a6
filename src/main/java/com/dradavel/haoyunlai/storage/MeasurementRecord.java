package com.dradavel.haoyunlai.storage;

import com.dradavel.haoyunlai.storage.mcdata.MCDataEntry;
import com.dradavel.haoyunlai.util.DateUtil;
import com.dradavel.omron.webapiutil.MCDataStructure;

/**
 * 一条记录
 */
public class MeasurementRecord {

    /**
     * Immutable. dateString is only parsed when converting to a storage entry.
     */
    private final String identifier;
    private final String dateString;
    private final boolean flagOne;
    private final boolean flagTwo;
    private final boolean flagThree;

    public MeasurementRecord(String identifier, String dateString, boolean flagOne, boolean flagTwo, boolean flagThree) {
        this.identifier = identifier;
        this.dateString = dateString;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
    }

    public String getDateString() {
        return dateString;
    }

    public boolean isFlagTwo() {
        return flagTwo;
    }

    public boolean isFlagThree() {
        return flagThree;
    }

    public MCDataStructure toDataStructure() {
        // Arguments go in the same order as this class's constructor.
        return new MCDataStructure(identifier, dateString, flagOne, flagTwo, flagThree);
    }

    public MCDataEntry toStorageEntry() {
        // MCDataEntry takes the flags in a different order: flagThree, then flagOne, then flagTwo.
        // The date string is parsed twice, once for the millisecond key and once for the Date.
        return new MCDataEntry(Long.valueOf(DateUtil.parseDate(dateString).getTime()), DateUtil.parseDate(dateString), flagThree, flagOne, flagTwo);
    }
}
