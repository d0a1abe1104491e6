/*
 * Pairs a label with a HashedKey; the constructor takes the key first.
 */
package com.amplitude;

public final class HashedLabel {
   public final String label;
   public final HashedKey key;

   public HashedLabel(HashedKey key, String label) {
      this.label = label;
      this.key = key;
   }
}
