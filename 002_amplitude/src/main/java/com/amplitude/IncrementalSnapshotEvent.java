/*
 * Wraps a touch payload as an incremental-snapshot recording event with its timestamp and sequence
 * id.
 */
package com.amplitude;

public final class IncrementalSnapshotEvent extends RecordingEvent {
    public IncrementalSnapshotEvent(TouchPayload touchPayload, long timestamp, long sequenceId) {
        super(ReplayEventType.IncrementalSnapshot.code(), timestamp, touchPayload, sequenceId);
    }
}
