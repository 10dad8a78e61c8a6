/*
 * Stand-in for MPAndroidChart's d.m (CombinedData): line, bar and scatter data over shared x
 * labels.
 */
package com.github.mikephil.charting.d;

import java.util.ArrayList;
import java.util.List;

public class m {

    private final List<String> xVals;
    private p lineData;
    private a_2 barData;
    private t scatterData;

    public m(List<String> xVals) {
        this.xVals = xVals;
    }

    /** setData(LineData) */
    public void a(p data) {
        this.lineData = data;
    }

    /** setData(BarData) */
    public void a(a_2 data) {
        this.barData = data;
    }

    /** setData(ScatterData) */
    public void a(t data) {
        this.scatterData = data;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public p getLineData() {
        return lineData;
    }

    public a_2 getBarData() {
        return barData;
    }

    public t getScatterData() {
        return scatterData;
    }

    /**
     * Every data set, lines first, then bars, then scatter; a set's place here is its data set
     * index.
     */
    public List<DataSet<? extends o>> getAllDataSets() {
        List<DataSet<? extends o>> all = new ArrayList<>();
        if (lineData != null) {
            all.addAll(lineData.getDataSets());
        }
        if (barData != null) {
            all.addAll(barData.getDataSets());
        }
        if (scatterData != null) {
            all.addAll(scatterData.getDataSets());
        }
        return all;
    }
}
