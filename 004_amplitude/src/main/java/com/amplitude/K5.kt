/*
 * Pairs a channel message type with an optional recording event as one write queue item.
 */
package com.amplitude

internal data class WriteQueueMessage(
    val type: ChannelMessageType,
    val data: RecordingEvent?
)
