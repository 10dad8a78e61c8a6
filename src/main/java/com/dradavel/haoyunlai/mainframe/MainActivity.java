package com.dradavel.haoyunlai.mainframe;

/**
 * The main screen, opened from EntryActivity page 100.
 */
public class MainActivity extends android.support.v7.app.e {
}
