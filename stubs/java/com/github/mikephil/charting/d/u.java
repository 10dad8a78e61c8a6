/*
 * Stand-in for MPAndroidChart's d.u (ScatterDataSet): a shape of a given size (dp) at each entry.
 */
package com.github.mikephil.charting.d;

import com.github.mikephil.charting.charts.h;

import java.util.List;

public class u extends DataSet<o> {

    private h shape = h.SQUARE;
    private float shapeSize = 10f;

    public u(List<o> entries, String label) {
        super(entries, label);
    }

    /** setScatterShape */
    public void a(h shape) {
        this.shape = shape;
    }

    /** setScatterShapeSize */
    public void z(float size) {
        this.shapeSize = size;
    }

    public h getScatterShape() {
        return shape;
    }

    public float getScatterShapeSize() {
        return shapeSize;
    }
}
