/*
 * Checked exception that carries only the message the caller passes in.
 */
package com.amplitude;

public final class CustomMessageException extends Exception {
   public CustomMessageException(String message) {
      super(message);
   }
}
