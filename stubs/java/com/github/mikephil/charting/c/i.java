/*
 * Stand-in for MPAndroidChart's c.i (MarkerView): a RelativeLayout inflated from a layout that the
 * chart fills for the selected entry (b = refreshContent), measures, lays out and draws at the
 * entry's point moved by getXOffset/getYOffset.
 */
package com.github.mikephil.charting.c;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.d.o;

public abstract class i extends RelativeLayout {

    public i(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** refreshContent: called before each draw with the selected entry. */
    public abstract void b(o e, int dataSetIndex);

    public abstract int getXOffset();

    public abstract int getYOffset();
}
