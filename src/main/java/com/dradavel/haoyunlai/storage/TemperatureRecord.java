/*
 * Holds one temperature entry with its measurement time, four day flags, a note, and created and
 * modified times, and converts it between the app's other forms. It can be built with defaults,
 * from a stored database entity, from explicit values, from a Reading's text or from a web API
 * RecordStructure. It turns back into a new entity with toEntity, into an existing entity with
 * copyToEntity, or into a RecordStructure. The database side keys each entity by the day of
 * measuredTime.
 */
package com.dradavel.haoyunlai.storage;

import com.dradavel.omron.util.Reading;
import com.dradavel.omron.webapiutil.RecordStructure;
import com.dradavel.haoyunlai.util.DateUtil;

import java.util.Date;

public class TemperatureRecord
{
    /**
     * The no-argument constructor sets -1; the Reading constructor fills it from
     * DateUtil.roundToHundredths.
     */
    private int degrees;
    private Date measuredTime;

    private boolean medicine;
    private boolean alcohol;
    private boolean fever;

    private boolean sex;

    /**
     * Set to true only by the Reading constructor; every other constructor copies or defaults it,
     * and no setter changes it.
     */
    private boolean fromBBT;

    private Date createdTime;
    private Date modifiedTime;

    private String note;

    /**
     * The note is left out of this text.
     */
    @Override
    public String toString()
    {
        String out = "TemperatureRecordData{\n"
                + "mDegrees=" + degrees + ",\n"
                + " mMeasuredTime=" + measuredTime + ",\n"
                + " mIsMedicine=" + medicine + ",\n"
                + " mIsAlcohol=" + alcohol + ",\n"
                + " mIsFever=" + fever + ",\n"
                + " mIsSex=" + sex + ",\n"
                + " mIsFromBBT=" + fromBBT + ",\n"
                + " mCreatedTime=" + createdTime + ",\n"
                + " mModifiedTime=" + modifiedTime +
                "}";

        return out;
    }

    /**
     * sex is not assigned here and stays at the Java default of false.
     */
    public TemperatureRecord()
    {
        degrees = -1;
        measuredTime = DateUtil.now();

        medicine = false;
        alcohol = false;
        fever = false;

        fromBBT = false;

        createdTime = DateUtil.now();
        modifiedTime = DateUtil.now();

        note = "";
    }

    /**
     * The note is copied as is, so a null note stays null, unlike in setNote.
     */
    public TemperatureRecord(com.dradavel.haoyunlai.storage.temperaturerecords.TemperatureRecord entity)
    {
        degrees = entity.getDegrees();
        measuredTime = entity.getMeasureAt();

        medicine = entity.getIsMedicine();
        alcohol = entity.getIsAlcohol();
        fever = entity.getIsFever();

        sex = entity.getIsSex();

        fromBBT = entity.isFromBbt();

        createdTime = entity.getCreatedAt();
        modifiedTime = entity.getModifiedAt();

        note = entity.getNote();
    }

    public TemperatureRecord(int dgr, Date time,
                             boolean med, boolean alc, boolean fev,
                             boolean sx, boolean bbt,
                             Date created, Date modified,
                             String _note)
    {
        degrees = dgr;
        measuredTime = time;

        medicine = med;
        alcohol = alc;
        fever = fev;

        sex = sx;

        fromBBT = bbt;

        createdTime = created;
        modifiedTime = modified;

        note = _note;
    }

    /**
     * When reading is null nothing is assigned, so degrees is 0, the flags are false, and every
     * date and the note are null.
     */
    public TemperatureRecord(Reading reading)
    {
        if (reading != null) {
            // The reading's text, split on "_", needs at least seven parts. Parts 1–5 feed
            // DateUtil.makeDateTime and part 6 the temperature. Fewer parts throw
            // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
            String[] values = reading.toString().split("_");

            //--- degrees
            degrees = DateUtil.roundToHundredths(Float.parseFloat(values[6]));
            DataStoreHub.logMessage("get temperature <" + degrees + ">");

            //--- measured time
            measuredTime = DateUtil.makeDateTime(Integer.parseInt(values[1]),
                                           Integer.parseInt(values[2]),
                                           Integer.parseInt(values[3]),
                                           Integer.parseInt(values[4]),
                                           Integer.parseInt(values[5]));

            //--- others
            medicine = false;
            alcohol = false;
            fever = false;

            sex = false;

            fromBBT = true;

            createdTime = DateUtil.now();
            // modifiedTime refers to the same Date object as createdTime.
            modifiedTime = createdTime;

            note = "";
        }
    }

    /**
     * A record pulled from the web API; the reverse of toRecordStructure.
     */
    public TemperatureRecord(RecordStructure data)
    {
        this(data.getDegrees(), DateUtil.parseIso8601(data.getMeasuredTime()),
             data.isMedicine(), data.isAlcohol(), data.isFever(),
             data.isSex(), data.isFromBBT(),
             DateUtil.parseIso8601(data.getCreatedTime()), DateUtil.parseIso8601(data.getModifiedTime()),
             data.getNote());
    }

    /**
     * Returns null when modifiedTime or measuredTime cannot be formatted; a null createdStr is
     * still passed on. The first argument is the day string of measuredTime, the same form the
     * storage layer keys records by.
     */
    public RecordStructure toRecordStructure()
    {
        RecordStructure data = null;

        String createdStr = DateUtil.formatIso8601(createdTime);
        String modifiedStr = DateUtil.formatIso8601(modifiedTime);
        String measuredStr = DateUtil.formatIso8601(measuredTime);

        if (modifiedStr != null && measuredStr != null) {
            data = new RecordStructure(DateUtil.formatDate(measuredTime),
                                       createdStr, modifiedStr,
                                       degrees, measuredStr,
                                       fromBBT,
                                       medicine, alcohol, fever,
                                       sex,
                                       note);
        }

        return data;
    }

    public void setDegrees(int dgr) {
        degrees = dgr;
    }

    public int getDegrees() {
        return degrees;
    }

    public Date getMeasuredTime() {
        return measuredTime;
    }

    public void setMedicine(boolean med)
    {
        medicine = med;
    }

    public boolean isMedicine() {
        return medicine;
    }

    public void setAlcohol(boolean alc)
    {
        alcohol = alc;
    }

    public boolean isAlcohol() {
        return alcohol;
    }

    public void setFever(boolean fev)
    {
        fever = fev;
    }

    public boolean isFever() {
        return fever;
    }

    public void setSex(boolean sx)
    {
        sex = sx;
    }

    public boolean isSex() {
        return sex;
    }

    public boolean isFromBBT()
    {
        return fromBBT;
    }

    /**
     * A null note is stored as an empty string, so getNote returns null only when a constructor
     * set it that way.
     */
    public void setNote(String _note)
    {
        note = (_note != null) ? _note : "";
    }

    public String getNote() {
        return note;
    }

    /**
     * The only setter for a time; createdTime and measuredTime stay fixed once the object is
     * constructed.
     */
    public void setModifiedTime(Date time) {
        modifiedTime = time;
    }

    /**
     * measuredTime is reduced to its day string and parsed back into a Date. That Date becomes the
     * entity's measureDate, and its millisecond value becomes the id, so records of the same day
     * share one id. If DateUtil.parseDate returns null, date.getTime() throws
     * NullPointerException.
     */
    public com.dradavel.haoyunlai.storage.temperaturerecords.TemperatureRecord toEntity()
    {
        String dayStr = DateUtil.formatDate(measuredTime);
        Date date = DateUtil.parseDate(dayStr);

        return new com.dradavel.haoyunlai.storage.temperaturerecords.TemperatureRecord(date.getTime(),
                                                                                  degrees,
                                                                                  measuredTime,
                                                                                  date,
                                                                                  medicine,
                                                                                  alcohol,
                                                                                  fever,
                                                                                  sex,
                                                                                  note,
                                                                                  fromBBT,
                                                                                  createdTime,
                                                                                  modifiedTime);
    }

    /**
     * Copies everything except createdTime, the id and measureDate, so the entity keeps its
     * original day key and creation time even if measuredTime now falls on another day.
     */
    public void copyToEntity(com.dradavel.haoyunlai.storage.temperaturerecords.TemperatureRecord entity)
    {
        entity.setDegrees(degrees);
        entity.setMeasureAt(measuredTime);

        entity.setIsMedicine(medicine);
        entity.setIsAlcohol(alcohol);
        entity.setIsFever(fever);

        entity.setIsSex(sex);

        entity.setIsFromBbt(fromBBT);

        entity.setModifiedAt(modifiedTime);

        entity.setNote(note);
    }
}
