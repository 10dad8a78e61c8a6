/*
 * Stand-in for MPAndroidChart's d.p (LineData): line data sets over x labels.
 */
package com.github.mikephil.charting.d;

import java.util.List;

public class p extends ChartData<q> {

    public p(List<String> xVals, List<q> dataSets) {
        super(xVals, dataSets);
    }
}
