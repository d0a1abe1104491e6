/*
 * Queue entry pairing a message type with an optional recording event.
 */
package com.amplitude

internal data class WriteQueueMessage(
    val type: WriteQueueMessageType,
    val data: RecordingEvent?
)
