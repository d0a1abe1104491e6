package com.amplitude;

public final class IncrementalSnapshotPayload extends RecordingEvent {
    public IncrementalSnapshotPayload(PointerInteractionEvent data, long j, long j2) {
        // The type is fixed; note that super takes (type, j, data, j2).
        super(ReplayEventType.IncrementalSnapshot.getValue(), j, data, j2);
    }
}
