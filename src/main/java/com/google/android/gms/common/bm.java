/*
 * Holds a static, package-private table of two anonymous bk subclasses, each built from a byte
 * array produced by i.an.
 */
package com.google.android.gms.common;

final class bm {
    /**
     * The array's elements are fixed when the class loads.
     */
    static final i[] aaB = new i[] {
            new bk(com.google.android.gms.common.i.an("")) {
                @Override
                protected byte[] qg() {
                    return com.google.android.gms.common.i.an("");
                }
            },
            new bk(com.google.android.gms.common.i.an("")) {
                @Override
                protected byte[] qg() {
                    return com.google.android.gms.common.i.an("");
                }
            }
    };
}
