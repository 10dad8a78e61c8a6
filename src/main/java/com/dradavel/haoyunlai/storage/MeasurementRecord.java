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
    private final boolean isHumanInput;
    private final boolean isInit;
    private final boolean isTypeStart;

    public MeasurementRecord(String identifier, String dateString, boolean isHumanInput, boolean isInit, boolean isTypeStart) {
        this.identifier = identifier;
        this.dateString = dateString;
        this.isHumanInput = isHumanInput;
        this.isInit = isInit;
        this.isTypeStart = isTypeStart;
    }

    public String getDateString() {
        return dateString;
    }

    public boolean isInit() {
        return isInit;
    }

    public boolean isTypeStart() {
        return isTypeStart;
    }

    public MCDataStructure toDataStructure() {
        // Arguments go in the same order as this class's constructor.
        return new MCDataStructure(identifier, dateString, isHumanInput, isInit, isTypeStart);
    }

    public MCDataEntry toStorageEntry() {
        // MCDataEntry takes the flags in a different order: isTypeStart, then isHumanInput, then isInit.
        // The date string is parsed twice, once for the millisecond key and once for the Date.
        return new MCDataEntry(Long.valueOf(DateUtil.parseDate(dateString).getTime()), DateUtil.parseDate(dateString), isTypeStart, isHumanInput, isInit);
    }
}
