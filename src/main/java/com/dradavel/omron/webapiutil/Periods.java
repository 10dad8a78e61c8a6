/*
 * Builds the pushPeriods body as a map from period id to period, where each id to delete maps to
 * null. Deletions are put after pushes, so an id found in both lists ends up null; with duplicate
 * ids the last entry wins.
 */
package com.dradavel.omron.webapiutil;

import java.util.ArrayList;
import java.util.HashMap;

public class Periods extends HashMap<String,MCDataStructure> {
	public Periods(ArrayList<MCDataStructure> pushPeriods, ArrayList<String> deletePeriods){
		for(final MCDataStructure period : pushPeriods)
		{
			put(period.getId(), period);
		}
		for(final String str : deletePeriods)
		{
			put(str, null);
		}
	}
}
