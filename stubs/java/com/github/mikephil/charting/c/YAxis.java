/*
 * Stand-in for MPAndroidChart's YAxis (YAxis; a name the code never writes): the value range of the
 * axis (fixed, or taken from the data) and its labels, placed at round steps so there are about as
 * many as the label count asks.
 */
package com.github.mikephil.charting.c;

import java.util.Locale;

public class YAxis extends AxisBase {

    private float customMax = Float.NaN;
    private float customMin = Float.NaN;
    private int labelCount = 6;
    private boolean inverted = false;
    private boolean showOnlyMinMax = false;
    private boolean startAtZero = true;
    private com.github.mikephil.charting.i.i valueFormatter;

    private float axisMin = 0f;
    private float axisMax = 1f;
    private float[] entries = new float[0];
    private int decimals = 0;

    /** setAxisMaxValue */
    public void u(float max) {
        this.customMax = max;
    }

    /** setAxisMinValue */
    public void t(float min) {
        this.customMin = min;
    }

    /** setLabelCount */
    public void cI(int count) {
        this.labelCount = count;
    }

    /** setInverted: the minimum at the top. */
    public void ae(boolean enabled) {
        this.inverted = enabled;
    }

    /** setShowOnlyMinMax: labels only at the two ends. */
    public void af(boolean enabled) {
        this.showOnlyMinMax = enabled;
    }

    /** setStartAtZero: a range taken from the data reaches down (or up) to zero. */
    public void ag(boolean enabled) {
        this.startAtZero = enabled;
    }

    /** setValueFormatter */
    public void a(com.github.mikephil.charting.i.i formatter) {
        this.valueFormatter = formatter;
    }

    /**
     * Works out the axis range from the data range and the settings, then the label values.
     */
    public void calculate(float dataMin, float dataMax) {
        float min = dataMin;
        float max = dataMax;
        if (startAtZero) {
            min = Math.min(0f, min);
            max = Math.max(0f, max);
        }
        if (!Float.isNaN(customMin)) {
            min = customMin;
        }
        if (!Float.isNaN(customMax)) {
            max = customMax;
        }
        if (!(max > min)) {
            max = min + 1f;
        }
        axisMin = min;
        axisMax = max;

        double range = max - min;
        double raw = range / Math.max(1, labelCount);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double norm = raw / magnitude;
        double step = (norm <= 1 ? 1 : norm <= 2 ? 2 : norm <= 5 ? 5 : 10) * magnitude;
        decimals = step >= 1 ? 0 : (int) Math.ceil(-Math.log10(step) - 1e-9);

        if (showOnlyMinMax) {
            entries = new float[] { min, max };
            return;
        }
        double first = Math.ceil(min / step - 1e-6) * step;
        int count = 0;
        while (first + count * step <= max + step * 1e-6) {
            count++;
        }
        entries = new float[count];
        for (int k = 0; k < count; k++) {
            entries[k] = (float) (first + k * step);
        }
    }

    public float getAxisMin() {
        return axisMin;
    }

    public float getAxisMax() {
        return axisMax;
    }

    public boolean isInverted() {
        return inverted;
    }

    public float[] getEntries() {
        return entries;
    }

    public String getFormattedLabel(int index) {
        float value = entries[index];
        if (valueFormatter != null) {
            return valueFormatter.A(value);
        }
        return String.format(Locale.getDefault(), "%." + decimals + "f", value);
    }
}
