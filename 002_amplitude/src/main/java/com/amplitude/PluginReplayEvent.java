package com.amplitude;

/**
 * Represents a "Plugin" event in Session Replay. "Plugin" events
 * are reserved for plugin data.
 */
public final class PluginReplayEvent extends RecordingEvent {
    /**
     * Unlike CustomReplayEvent, data comes before sequenceId here.
     */
    public PluginReplayEvent(long timestamp, RRPluginData data, long sequenceId) {
        super(ReplayEventType.Plugin.getValue(), timestamp, data, sequenceId);
    }
}
