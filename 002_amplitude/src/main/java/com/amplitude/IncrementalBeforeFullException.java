/*
 * Checked exception carrying a fixed message about snapshot ordering.
 */
package com.amplitude;

public final class IncrementalBeforeFullException extends Exception {
  public IncrementalBeforeFullException() {
    super("Incremental snapshot received before full snapshot");
  }
}
