/*
 * Stand-in for rey material's Switch: the framework Switch, reporting changes to an ak listener.
 */
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class Switch extends android.widget.Switch {

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(final ak listener) {
        setOnCheckedChangeListener(listener == null ? null : new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.a(Switch.this, isChecked);
            }
        });
    }
}
