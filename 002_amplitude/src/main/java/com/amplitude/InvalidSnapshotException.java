package com.amplitude;

/**
 * Signals an embedded view event that yields no snapshot payload.
 */
public final class InvalidSnapshotException extends Exception {
  public InvalidSnapshotException() {
    super("Invalid snapshot: the event carries no payload");
  }
}
