package com.amplitude;

/**
 * Reads a little-endian UInt32 from a byte array.
 */
public abstract class ByteReader {
    /**
     * Needs offset through offset+3 inside the array; for bytes 01 00 00 00 the result is 1. A
     * value above 2^31 comes back as a negative int.
     */
    public static int readUInt32LE(byte[] data, int offset) {
        return (
                (data[offset] & 255) |
                        ((data[offset + 1] & 255) << 8) |
                        ((data[offset + 2] & 255) << 16) |
                        ((data[offset + 3] & 255) << 24)
        );
    }
}
