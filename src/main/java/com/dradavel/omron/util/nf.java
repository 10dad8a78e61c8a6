package com.dradavel.omron.util;

/**
 * Every member is native. The static block loads "OmronJNI" when the class is first used, which
 * includes BleDevice field initialisation. Loading fails with UnsatisfiedLinkError if the library
 * is absent.
 */
public class nf {
    static {
        System.loadLibrary("OmronJNI");
    }

    public static native int nf26(byte[] input);

    public static native int nf27(byte[] input);

    public static native int nf21(byte[] addr);

    public static native int nf22(byte[] addr);

    public static native byte[] nf23(String[] input);

    public static native byte[] nf24(String[] input);

    public static native byte[] nf25(String buttonStatus, String L2, String middleBytes);

    /**
     * BleDevice calls this with indices 0-11 for its UUID strings.
     */
    public static native String nf1(int i);

    public static native String nf28(int id);

    public static native byte[] nf20(byte[] input);

    public static native int nf15(byte[] input);

    public static native int nf16(byte[] input);

    public static native int nf17(byte[] input);

    public static native int nf18(byte[] input);

    public static native int nf19(byte[] input);

    public static native byte[] nf2();

    public static native byte[] nf3();

    public static native byte[] nf4();

    public static native byte[] nf04();

    public static native byte[] nf5();

    public static native byte[] nf6();

    public static native byte[] nf7();

    public static native byte[] nf8();

    public static native byte[] nf9();

    public static native byte[] nf09();

    public static native byte[] nf10();

    public static native byte[] nf11();

    public static native byte[] nf12();

    public static native byte[] nf13();

    public static native byte[] nf14();
}
