package com.amplitude

/**
 * Mutation data as an incremental snapshot event.
 */
internal class MutationEvent(
    data: MutationData,
    timestamp: Long,
    sequenceId: Long,
) : RecordingEvent(ReplayEventType.IncrementalSnapshot.value, timestamp, data, sequenceId)
