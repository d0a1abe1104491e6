/*
 * Replay event fixed to the Plugin type; the timestamp, data and session id pass straight to the
 * parent.
 */
package com.amplitude;

public final class PluginEvent extends ReplayEvent {
   public PluginEvent(long timestamp, EventData data, long sessionId) {
      super(EventType.Plugin.getValue(), timestamp, data, sessionId);
   }
}
