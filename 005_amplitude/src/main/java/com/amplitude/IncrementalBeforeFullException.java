/*
 * Checked exception with a fixed message for an incremental snapshot that arrives before a full
 * one.
 */
package com.amplitude;

public final class IncrementalBeforeFullException extends Exception {
   public IncrementalBeforeFullException() {
      super("Incremental snapshot received before full snapshot");
   }
}
