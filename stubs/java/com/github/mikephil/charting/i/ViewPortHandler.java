/*
 * Stand-in for MPAndroidChart's ViewPortHandler (ViewPortHandler; a name the code never writes):
 * the content area of the chart (inside the axis labels), in the chart's own pixels.
 */
package com.github.mikephil.charting.i;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF content = new RectF();

    public void setContent(float left, float top, float right, float bottom) {
        content.set(left, top, right, bottom);
    }

    public RectF getContentRect() {
        return content;
    }

    /** offsetLeft: where the content area starts. */
    public float mN() {
        return content.left;
    }

    /** contentRight: where the content area ends. */
    public float mO() {
        return content.right;
    }
}
