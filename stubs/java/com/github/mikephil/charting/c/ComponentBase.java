/*
 * Stand-in for MPAndroidChart's ComponentBase (ComponentBase; a name the code never writes): what
 * every chart component (axes, legend) shares, whether it is shown and the colour and size (dp) of
 * its text.
 */
package com.github.mikephil.charting.c;

import android.graphics.Color;

public class ComponentBase {

    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
