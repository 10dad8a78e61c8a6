/*
 * Stand-in for MPAndroidChart's g.c (OnChartValueSelectedListener).
 */
package com.github.mikephil.charting.g;

import com.github.mikephil.charting.d.o;

public interface c {

    /** onValueSelected */
    void a(o e, int dataSetIndex, com.github.mikephil.charting.i.c h);

    /** onNothingSelected */
    void mB();
}
