package com.amplitude;

public final class IncrementalSnapshotPayload extends RecordingEvent {
    public IncrementalSnapshotPayload(PointerInteractionEvent data, long timestamp, long sequenceId) {
        // The type is fixed; note that super takes (type, timestamp, data, sequenceId).
        super(ReplayEventType.IncrementalSnapshot.getValue(), timestamp, data, sequenceId);
    }
}
