/*
 * Stand-in for MPAndroidChart's d.a_2 (BarData): one bar data set over x labels.
 */
package com.github.mikephil.charting.d;

import java.util.Collections;
import java.util.List;

public class a_2 extends ChartData<b_2> {

    public a_2(List<String> xVals, b_2 dataSet) {
        super(xVals, Collections.singletonList(dataSet));
    }
}
