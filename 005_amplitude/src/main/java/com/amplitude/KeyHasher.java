/*
 * Hashes a string's UTF-8 bytes with the lazily shared MessageDigest. It returns the lowercase hex
 * digest together with the original input.
 */
package com.amplitude;

import java.security.MessageDigest;

import kotlin.text.Charsets;

public abstract class KeyHasher {
   public static HashedKey createHashedKey(String key) {
      byte[] hashedBytes = ((MessageDigest)MessageDigestHolder.messageDigest$delegate.getValue()).digest(key.getBytes(Charsets.UTF_8));
      StringBuilder hexString = new StringBuilder(hashedBytes.length * 2);
      int length = hashedBytes.length;

      for (int index = 0; index < length; ++index) {
         byte value = hashedBytes[index];
         // The high nibble is written first, so byte 0xA3 gives 'a' then '3'. Masking with 15
         // drops the sign bits that shifting a negative byte adds.
         hexString.append("0123456789abcdef".charAt(value >> 4 & 15));
         hexString.append("0123456789abcdef".charAt(value & 15));
      }

      String hash = hexString.toString();
      return new HashedKey(hash, key);
   }
}
