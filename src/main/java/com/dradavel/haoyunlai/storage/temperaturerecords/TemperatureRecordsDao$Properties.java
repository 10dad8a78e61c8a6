package com.dradavel.haoyunlai.storage.temperaturerecords;

import a.a.a.g;

import java.util.Date;

/** Properties of entity TemperatureRecord.
*/
public class TemperatureRecordsDao$Properties {
	/**
	 * Each first argument is the column's position in createTable and its cursor offset, so
	 * reordering columns means renumbering these.
	 */
	public final static g id = new g(0, Long.class, "id", true, "_id");
	public final static g degrees = new g(1, Integer.class, "degrees", false, "DEGREES");
	public final static g measureAt = new g(2, Date.class, "measure_at", false, "MEASURE_AT");
	public final static g measureDate = new g(3, Date.class, "measure_date", false, "MEASURE_DATE");
	public final static g isMedicine = new g(4, Boolean.class, "is_medicine", false, "IS_MEDICINE");
	public final static g isAlcohol = new g(5, Boolean.class, "is_alcohol", false, "IS_ALCOHOL");
	public final static g isFever = new g(6, Boolean.class, "is_fever", false, "IS_FEVER");
	public final static g isSex = new g(7, Boolean.class, "is_sex", false, "IS_SEX");
	public final static g note = new g(8, String.class, "note", false, "NOTE");
	/**
	 * boolean.class rather than Boolean.class, matching the primitive entity field and the NOT
	 * NULL column.
	 */
	public final static g isFromBbt = new g(9, boolean.class, "is_from_bbt", false, "IS_FROM_BBT");
	public final static g createdAt = new g(10, Date.class, "created_at", false, "CREATED_AT");
	public final static g modifiedAt = new g(11, Date.class, "modified_at", false, "MODIFIED_AT");
}
