/*
 * Fills, once at class load, a fixed two-element array of i objects, each an anonymous bk subclass
 * whose qg override supplies bytes from i.an.
 */
package com.google.android.gms.common;

final class bn {
    static final i[] aaB;

    bn() {
    }

    static {
        aaB = new i[]{
                new bk(i.an(""))
                {
                    @Override
                    protected byte[] qg()
                    {
                        // Each qg call runs i.an again; nothing caches the result here.
                        return i.an("");
                    }
                },
                new bk(i.an(""))
                {
                    @Override
                    protected byte[] qg()
                    {
                        return i.an("");
                    }
                }
        };
    }
}
