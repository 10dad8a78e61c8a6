/*
 * Builds a static, package-private array of two anonymous bk subclasses, each overriding qg.
 */
package com.google.android.gms.common;

final class bo {
    static final i[] aaB = { new bk(i.an("")) {
        @Override
        protected byte[] qg() {
            return i.an("");
        }
    }, new bk(i.an("")) {
        @Override
        protected byte[] qg() {
            return i.an("");
        }
    } };

}
