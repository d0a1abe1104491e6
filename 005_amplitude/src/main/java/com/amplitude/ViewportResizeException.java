/*
 * Checked exception with a fixed message saying viewport resizes produce no rrweb events.
 */
package com.amplitude;

public final class ViewportResizeException extends Exception {
   public ViewportResizeException() {
      super("Viewport resize events do not produce any rrweb events");
   }
}
