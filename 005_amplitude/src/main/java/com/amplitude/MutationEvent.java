package com.amplitude;

public final class MutationEvent extends RecordedEvent {
    public MutationEvent(long timeMs, long offset, EventPayload eventPayload) {
        // Mutation events are stamped with the Custom event type, not IncrementalSnapshot, and the
        // offset is passed last.
        super(EventType.Custom.getValue(), timeMs, eventPayload, offset);
    }
}
