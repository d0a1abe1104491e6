/*
 * Helpers for a string's UTF-8 byte length and for masking characters.
 */
package com.amplitude;

import kotlin.text.Charsets;

public abstract class TextMasker {
    public static final long utf8Length(String str) {
        try {
            byte[] bytes = str.getBytes(Charsets.UTF_8);
            return bytes.length;
        } catch (Throwable unused) {
            // Returns -1 instead of throwing, for example when the string is null.
            return -1L;
        }
    }

    public static final char[] maskChars(char[] text) {
        // The result has the same length with every char set to '*', so "abc" becomes "***".
        char[] masked = new char[text.length];
        for (int i = 0; i < text.length; i++) {
            masked[i] = '*';
        }
        return masked;
    }
}
