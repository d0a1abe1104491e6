/*
 * Checked exception with a fixed message about viewport resize events.
 */
package com.amplitude;

public final class ViewportResizeException extends Exception {
  public ViewportResizeException() {
    super("Viewport resize events do not produce any rrweb events");
  }
}
