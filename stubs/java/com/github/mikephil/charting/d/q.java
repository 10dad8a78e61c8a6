/*
 * Stand-in for MPAndroidChart's d.q (LineDataSet): entries joined by a line, with a circle on each.
 */
package com.github.mikephil.charting.d;

import android.graphics.Color;

import java.util.List;

public class q extends DataSet<o> {

    private int circleColor = Color.rgb(140, 234, 255);
    private float circleSize = 4f;
    private float lineWidth = 1f;
    private boolean drawCircleHole = true;

    public q(List<o> entries, String label) {
        super(entries, label);
    }

    /** setCircleColor */
    public void cP(int color) {
        this.circleColor = color;
    }

    /** setCircleSize: the circle radius in dp. */
    public void x(float size) {
        this.circleSize = size;
    }

    /** setLineWidth, in dp */
    public void y(float width) {
        this.lineWidth = width;
    }

    /** setDrawCircleHole: a hole of the chart's background colour in each circle. */
    public void ai(boolean enabled) {
        this.drawCircleHole = enabled;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public float getCircleSize() {
        return circleSize;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public boolean isDrawCircleHole() {
        return drawCircleHole;
    }
}
