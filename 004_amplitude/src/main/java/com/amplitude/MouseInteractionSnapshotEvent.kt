/*
 * Recording event typed as an incremental snapshot, carrying mouse interaction data, timestamp and
 * sequence id.
 */
package com.amplitude

internal class MouseInteractionSnapshotEvent(
    mouseInteractionData: MouseInteractionEvent,
    timestamp: Long,
    seqId: Long
) : RREvent(EventType.IncrementalSnapshot.value, timestamp, mouseInteractionData, seqId)
