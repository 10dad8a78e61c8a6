/*
 * Describes one step of a scheduler sequence: a numeric type, a characteristic UUID string,
 * payload bytes, and an optional action name that marks a placeholder to be expanded rather than
 * written. Every constructor copies the byte array. FrameScheduler can therefore patch a copy with
 * setDataByte without changing its template frames.
 */
package com.dradavel.omron.util;

@SuppressWarnings("WeakerAccess")
public class Frame {
    public final String code;
    public final int type;
    public final String text;
    public final byte[] data;
    public final String action;

    /**
     * A null source gives a frame with type -1 and every reference null.
     */
    public Frame(Frame f) {
        super();
        this.code = (f != null && f.code != null) ? f.code : null;
        this.type = f != null ? f.type : -1;
        this.text = (f != null && f.text != null) ? f.text : null;
        if (f != null && f.data != null) {
            this.data = new byte[f.data.length];
            System.arraycopy(f.data, 0, this.data, 0, f.data.length);
        } else {
            this.data = null;
        }
        this.action = (f != null && f.action != null) ? f.action : null;
    }

    /**
     * Copies f but sets action to a. FrameScheduler passes null as a to strip copies of templates,
     * and passes a null f to make action markers with type -1 and no data.
     */
    public Frame(Frame f, String a) {
        super();
        this.code = (f != null && f.code != null) ? f.code : null;
        this.text = (f != null && f.text != null) ? f.text : null;
        this.type = f != null ? f.type : -1;
        if (f != null && f.data != null) {
            this.data = new byte[f.data.length];
            System.arraycopy(f.data, 0, this.data, 0, f.data.length);
        } else {
            this.data = null;
        }
        this.action = a;

    }


    public Frame(int type, String text, byte[] data) {
        super();
        this.code = null;
        this.type = type;
        this.text = text;
        if (data != null) {
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        } else {
            this.data = null;
        }
        this.action = null;
    }

    /**
     * A matching code decides first. Otherwise type -2 gives 3, a positive type gives type % 3 (88
     * gives 1, 89 gives 2), and 0 or any other negative gives -1.
     */
    public static int selectorIndex(Frame f){
        int selectorIndex = -1;
        if (f.code != null) {
            if (f.code.equals("d41d8c"))
                selectorIndex = 0;
            else if (f.code.equals("4e9800998ecf8427e"))
                selectorIndex = 1;
            else if (f.code.equals("8cd980ecf842"))
                selectorIndex = 2;
        }else if (f.type != -1) {
            if (f.type == -2)
                selectorIndex = 3;
            else if (f.type > 0)
                selectorIndex = f.type % 3;
        }
        return selectorIndex;
    }
    public static String getText(Frame frame) {
        return frame.text;
    }

    public static byte[] getData(Frame frame) {
        return frame.data;
    }

    /**
     * Positions outside the array are ignored; data must not be null.
     */
    public void setDataByte(int pos, byte data) {
        if (pos >= 0 && pos < this.data.length) {
            this.data[pos] = data;
        }
    }

    /**
     * True only when the first payload byte is exactly 1; data must be non-empty.
     */
    public static boolean isFlagSet(Frame frame) {
        return frame.data[0] == (byte) 1;
    }
}
