/*
 * Stand-in for MPAndroidChart's d.t (ScatterData): one scatter data set over x labels.
 */
package com.github.mikephil.charting.d;

import java.util.Collections;
import java.util.List;

public class t extends ChartData<u> {

    public t(List<String> xVals, u dataSet) {
        super(xVals, Collections.singletonList(dataSet));
    }
}
