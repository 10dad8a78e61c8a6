/*
 * Stand-in for MPAndroidChart's charts.e (CombinedChart.DrawOrder).
 */
package com.github.mikephil.charting.charts;

public enum e {
    BAR, SCATTER, LINE
}
