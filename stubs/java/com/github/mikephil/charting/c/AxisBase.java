/*
 * Stand-in for MPAndroidChart's AxisBase (AxisBase; a name the code never writes): grid lines and
 * the axis line of one axis.
 */
package com.github.mikephil.charting.c;

import android.graphics.Color;

public class AxisBase extends ComponentBase {

    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private int gridColor = Color.rgb(224, 224, 224);
    private int axisLineColor = Color.GRAY;

    /** setDrawGridLines */
    public void ac(boolean enabled) {
        this.drawGridLines = enabled;
    }

    /** setDrawAxisLine */
    public void ad(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    /** setGridColor */
    public void cE(int color) {
        this.gridColor = color;
    }

    /** setAxisLineColor */
    public void cF(int color) {
        this.axisLineColor = color;
    }

    public boolean isDrawGridLines() {
        return drawGridLines;
    }

    public boolean isDrawAxisLine() {
        return drawAxisLine;
    }

    public int getGridColor() {
        return gridColor;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }
}
