/*
 * Checked exception carrying a fixed message that the root node is null.
 */
package com.amplitude;

public final class RootNodeMissingException extends Exception {
   public RootNodeMissingException() {
      super("Root node is null");
   }
}
