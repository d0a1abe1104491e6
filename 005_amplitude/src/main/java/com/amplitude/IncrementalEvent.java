/*
 * Builds an IncrementalSnapshot-typed recorded event from incremental data, a timestamp and an
 * offset.
 */
package com.amplitude;

public final class IncrementalEvent extends RecordedEvent {
    public IncrementalEvent(IncrementalData incrementalData, long timestamp, long offset) {
        super(EventType.IncrementalSnapshot.getValue(), timestamp, incrementalData, offset);
    }
}
