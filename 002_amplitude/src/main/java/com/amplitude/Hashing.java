/*
 * Hashes a string as UTF-8 with the shared digest and returns the lowercase hex digest together
 * with the input.
 */
package com.amplitude;

import java.security.MessageDigest;

import kotlin.text.Charsets;

public abstract class Hashing {
    public static HashedValue hash(String input) {
        byte[] bytes = input.getBytes(Charsets.UTF_8);
        byte[] digest = ((MessageDigest) DigestHolder.digestLazy.getValue()).digest(bytes);
        StringBuilder builder = new StringBuilder(digest.length * 2);
        for (int i = 0; i < digest.length; i++) {
            byte b = digest[i];
            // Because b >> 4 keeps the sign, the & 0xf mask is needed; for example, byte 0xA7
            // (-89) gives 'a' and then '7'.
            builder.append("0123456789abcdef".charAt(b >> 4 & 0xf));
            builder.append("0123456789abcdef".charAt(b & 0xf));
        }
        return new HashedValue(builder.toString(), input);
    }
}
