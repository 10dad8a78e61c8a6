/*
 * Stand-in for MPAndroidChart's c.m (YAxis.AxisDependency).
 */
package com.github.mikephil.charting.c;

public enum m {
    LEFT
}
