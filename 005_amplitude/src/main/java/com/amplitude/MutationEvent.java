package com.amplitude;

public final class MutationEvent extends RecordedEvent {
    public MutationEvent(long timeMs, long offset, EventPayload eventPayload) {
        // Mutation events are stamped with the IncrementalSnapshot event type, and the
        // offset is passed last.
        super(EventType.IncrementalSnapshot.getValue(), timeMs, eventPayload, offset);
    }
}
