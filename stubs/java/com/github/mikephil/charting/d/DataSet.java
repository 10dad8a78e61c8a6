/*
 * Stand-in for MPAndroidChart's DataSet (DataSet; a name the code never writes): a labelled list of
 * entries drawn in one colour. The entries are copied, so a caller refilling its list does not
 * change a set already made.
 */
package com.github.mikephil.charting.d;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends o> {

    private final List<T> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private boolean drawValues = true;

    public DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<T>() : new ArrayList<T>(entries);
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** setDrawValues */
    public void ah(boolean enabled) {
        this.drawValues = enabled;
    }

    public List<T> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public boolean isDrawValues() {
        return drawValues;
    }
}
