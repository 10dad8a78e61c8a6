/*
 * Stand-in for MPAndroidChart's XAxis (XAxis; a name the code never writes): the day labels under
 * the chart. With labels to skip set, every (skip + 1)th label is drawn; otherwise the chart skips
 * as many as it takes to keep the given number of characters between labels.
 */
package com.github.mikephil.charting.c;

public class XAxis extends AxisBase {

    private int labelsToSkip = -1;
    private int spaceBetweenLabels = 4;

    /** setLabelsToSkip */
    public void cH(int count) {
        this.labelsToSkip = Math.max(0, count);
    }

    /** setSpaceBetweenLabels, in characters */
    public void cG(int characters) {
        this.spaceBetweenLabels = characters;
    }

    /** -1 while the chart picks the step itself. */
    public int getLabelsToSkip() {
        return labelsToSkip;
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }
}
