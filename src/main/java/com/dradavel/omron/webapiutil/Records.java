/*
 * Builds the pushRecords body as a map from measured date to record, where each date to delete
 * maps to null. Deletions come last, so a date found in both lists ends up null.
 */
package com.dradavel.omron.webapiutil;

import java.util.ArrayList;
import java.util.HashMap;

public class Records extends HashMap<String,RecordStructure> {
	public Records(ArrayList<RecordStructure> pushRecords, ArrayList<String> deleteRecords){
		for(final RecordStructure record : pushRecords)
		{
			put(record.getMeasuredDate(), record);
		}
		for(final String str : deleteRecords)
		{
			put(str, null);
		}
	}
}
