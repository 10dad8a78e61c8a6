/*
 * Stand-in for MPAndroidChart's charts.h (ScatterChart.ScatterShape).
 */
package com.github.mikephil.charting.charts;

public enum h {
    SQUARE
}
