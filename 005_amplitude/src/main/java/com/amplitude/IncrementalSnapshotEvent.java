/*
 * Replay event whose type value comes from EventType.IncrementalSnapshot, carrying pointer data, a
 * time and a move value.
 */
package com.amplitude;

public final class IncrementalSnapshotEvent extends ReplayEvent {
    public IncrementalSnapshotEvent(PointerEventData data, long time, long move) {
        super(EventType.IncrementalSnapshot.getValue(), time, data, move);
    }
}
