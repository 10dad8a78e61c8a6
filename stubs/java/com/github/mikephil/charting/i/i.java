/*
 * Stand-in for MPAndroidChart's i.i (ValueFormatter): turns an axis value into its label.
 */
package com.github.mikephil.charting.i;

public interface i {

    /** getFormattedValue */
    String A(float value);
}
