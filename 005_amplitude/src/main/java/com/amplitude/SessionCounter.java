/*
 * Mutable per-session record; lastTime starts at 0 and sequence starts at 1.
 */
package com.amplitude;

public final class SessionCounter {
   public final String sessionId;
   public long lastTime;
   public int sequence;

   public SessionCounter(String sessionId) {
      this.sessionId = sessionId;
      this.lastTime = 0L;
      this.sequence = 1;
   }
}
