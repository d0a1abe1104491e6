/*
 * Wraps mouse interaction data as an incremental-snapshot recording event with a timestamp and
 * sequence id.
 */
package com.amplitude

internal class MouseInteractionEvent2(
    mouseInteractionData: MouseInteractionData,
    timestamp: Long,
    seqId: Long,
) : RecordingEvent(
    EventType.IncrementalSnapshot.code(),
    timestamp,
    mouseInteractionData,
    seqId,
)
