package com.amplitude;

/**
 * Represents a "Plugin" event in Session Replay. "Plugin" events
 * are reserved for plugin data.
 */
public final class PluginReplayEvent extends RecordingEvent {
    /**
     * Unlike CustomReplayEvent, data comes before mutated here.
     */
    public PluginReplayEvent(long timestamp, RRPluginData data, long mutated) {
        super(ReplayEventType.Plugin.getValue(), timestamp, data, mutated);
    }
}
