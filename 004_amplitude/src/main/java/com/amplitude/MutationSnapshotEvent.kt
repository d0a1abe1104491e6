/*
 * Wraps mutation data as an incremental snapshot recording event with its timestamp and sequence
 * number.
 */
package com.amplitude

class MutationSnapshotEvent(
    mutationData: MutationData,
    timestamp: Long,
    snapshotSequence: Long
) : RecordingEvent(EventType.IncrementalSnapshot.value, timestamp, mutationData, snapshotSequence)
