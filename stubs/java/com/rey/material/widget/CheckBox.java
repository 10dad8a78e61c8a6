/*
 * Stand-in for rey material's CheckBox: the framework CheckBox.
 */
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBox extends android.widget.CheckBox {

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
