/*
 * Stand-in for rey material's Switch.OnCheckedChangeListener (obfuscated as ak): a(Switch, boolean)
 * is onCheckedChanged.
 */
package com.rey.material.widget;

public interface ak {

    void a(Switch view, boolean checked);
}
