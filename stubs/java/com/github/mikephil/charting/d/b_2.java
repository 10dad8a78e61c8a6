/*
 * Stand-in for MPAndroidChart's d.b_2 (BarDataSet): bars, one per entry, narrower than their slot
 * by the bar space percent.
 */
package com.github.mikephil.charting.d;

import java.util.List;

public class b_2 extends DataSet<c> {

    private float barSpacePercent = 15f;

    public b_2(List<c> entries, String label) {
        super(entries, label);
    }

    /** setBarSpacePercent */
    public void v(float percent) {
        this.barSpacePercent = percent;
    }

    public float getBarSpacePercent() {
        return barSpacePercent;
    }
}
