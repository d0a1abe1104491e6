package com.amplitude;

import kotlin.text.Charsets;

public abstract class TextMasker {
    /**
     * Gives -1 when encoding fails. For example, "é" gives 2.
     */
    public static final long utf8Length(String str) {
        try {
            byte[] bytes = str.getBytes(Charsets.UTF_8);
            return bytes.length;
        } catch (Throwable unused) {
            return -1L;
        }
    }

    public static final char[] maskChars(char[] cArr) {
        // The result is a new array of the same length, all '*'. Empty input gives an empty array.
        char[] cArr2 = new char[cArr.length];
        for (int i = 0; i < cArr.length; i++) {
            cArr2[i] = '*';
        }
        return cArr2;
    }
}
