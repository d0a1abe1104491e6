/*
 * Reads a 32-bit little-endian int from four bytes starting at an offset.
 */
package com.amplitude;

public abstract class LittleEndianReader {
    public static int readLittleEndianInt(byte[] bArr, int i) {
        // Masking with 255 drops sign extension; bytes 01 00 00 80 give 0x80000001, a negative
        // int.
        return (bArr[i] & 255) | ((bArr[i + 1] & 255) << 8) | ((bArr[i + 2] & 255) << 16) | ((bArr[i + 3] & 255) << 24);
    }
}
