package com.amplitude

/**
 * Messages for the write queue.
 */
data class WriteQueueMessage(
    val type: ChannelCommand,
    val data: ReplayEvent?,
)
