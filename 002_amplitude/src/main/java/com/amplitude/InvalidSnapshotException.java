/*
 * A checked exception with a fixed message and no cause, so callers must declare or catch it.
 */
package com.amplitude;

/**
 * Signals an embedded event whose source yields no replay event (a viewport resize).
 */
public final class InvalidSnapshotException extends Exception {
  public InvalidSnapshotException() {
    super("Viewport resize events do not produce any rrweb events");
  }
}
