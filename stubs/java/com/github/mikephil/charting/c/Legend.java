/*
 * Stand-in for MPAndroidChart's Legend (Legend; a name the code never writes): when enabled the
 * chart draws a colour square and the label of each data set under the x labels.
 */
package com.github.mikephil.charting.c;

public class Legend extends ComponentBase {
}
