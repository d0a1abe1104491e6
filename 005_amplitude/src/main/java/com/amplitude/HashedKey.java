/*
 * Pairs a hex hash string with the source string it was computed from.
 */
package com.amplitude;

public final class HashedKey {
   public final String hash;
   public final String source;

   public HashedKey(String hash, String source) {
      this.hash = hash;
      this.source = source;
   }
}
