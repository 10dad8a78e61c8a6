/*
 * Stand-in for MPAndroidChart's i.c (Highlight): which x index of which data set is selected.
 */
package com.github.mikephil.charting.i;

public class c {

    private final int xIndex;
    private final int dataSetIndex;

    public c(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
