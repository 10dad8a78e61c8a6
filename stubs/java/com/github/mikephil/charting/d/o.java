/*
 * Stand-in for MPAndroidChart's d.o (Entry): one value at one x index.
 */
package com.github.mikephil.charting.d;

public class o {

    private final float val;
    private final int xIndex;

    public o(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    /** getVal */
    public float lQ() {
        return val;
    }

    /** getXIndex */
    public int mm() {
        return xIndex;
    }
}
