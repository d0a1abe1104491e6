/*
 * Reads four bytes starting at offset as one little-endian 32-bit value; if the top byte is 128 or
 * more, the returned int is negative.
 */
package com.amplitude;

public abstract class ByteReader {
    public static int readUInt32LE(byte[] bytes, int offset) {
        return (bytes[offset] & 255) | ((bytes[offset + 1] & 255) << 8) | ((bytes[offset + 2] & 255) << 16) | ((bytes[offset + 3] & 255) << 24);
    }
}
