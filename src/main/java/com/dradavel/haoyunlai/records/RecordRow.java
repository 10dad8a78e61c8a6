/*
 * Base of each records list row: newView builds a view, bindView refills a recycled one, and
 * getType gives the view type.
 */
package com.dradavel.haoyunlai.records;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class RecordRow {

    public abstract View newView(Context context, ViewGroup parent);
    public abstract View bindView(Context context, View convertView);
	public abstract int getType();

}
