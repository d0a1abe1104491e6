package com.amplitude;

/**
 * Represents a "Custom" event in Session Replay. "Custom" events
 * are reserved for custom data.
 */
public final class CustomReplayEvent extends RecordingEvent {
    /**
     * Parameter order differs from super: data comes before sequenceId there.
     */
    public CustomReplayEvent(long timestamp, long sequenceId, RRCustomData data) {
        super(ReplayEventType.Custom.getValue(), timestamp, data, sequenceId);
    }
}
