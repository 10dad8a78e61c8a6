/*
 * Builds a static two-entry array of EncodedByteCodec subclasses, each taking bytes from
 * ByteCodec.toBytes in its constructor and again in getEncodedBytes.
 */
package com.google.android.gms.common;

/**
 * Holds two entries whose bytes are decoded from strings.
 */
final class VariantHolder {

    VariantHolder() {
    }

    /**
     * Both instances are created once, when the class is initialized, and shared by all readers of
     * this array.
     */
    static final ByteCodec[] variants = {new EncodedByteCodec(ByteCodec.toBytes("")) {
        @Override
        protected byte[] getEncodedBytes() {
            // Calls toBytes again on every call instead of reusing the bytes passed to the
            // constructor.
            return ByteCodec.toBytes("");
        }
    }, new EncodedByteCodec(ByteCodec.toBytes("")) {
        @Override
        protected byte[] getEncodedBytes() {
            return ByteCodec.toBytes("");
        }
    }};

}
