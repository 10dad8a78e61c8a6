/*
 * Stand-in for MPAndroidChart's d.c (BarEntry): the height of one bar at one x index.
 */
package com.github.mikephil.charting.d;

public class c extends o {

    public c(float val, int xIndex) {
        super(val, xIndex);
    }
}
