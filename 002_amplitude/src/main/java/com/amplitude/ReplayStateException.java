/*
 * Checked exception whose message is the reason passed by the caller.
 */
package com.amplitude;

public final class ReplayStateException extends Exception {
  public ReplayStateException(String reason) {
    super(reason);
  }
}
