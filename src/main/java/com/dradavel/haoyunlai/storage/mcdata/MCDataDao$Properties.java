package com.dradavel.haoyunlai.storage.mcdata;

import a.a.a.g;

import java.util.Date;

/** Properties of entity MCDataEntry.
*/
public class MCDataDao$Properties {
	/**
	 * The first argument equals the column's position in createTable and its cursor offset. The
	 * last argument is the column name.
	 */
	public final static g id = new g(0, Long.class, "id", true, "_id");
	public final static g eventDate = new g(1, Date.class, "event_date", false, "EVENT_DATE");
	public final static g isTypeStart = new g(2, Boolean.class, "is_type_start", false, "IS_TYPE_START");
	public final static g isHumanInput = new g(3, Boolean.class, "is_human_input", false, "IS_HUMAN_INPUT");
	public final static g isInit = new g(4, Boolean.class, "is_init", false, "IS_INIT");
}
