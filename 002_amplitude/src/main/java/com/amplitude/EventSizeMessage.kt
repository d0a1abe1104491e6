/*
 * Lazily builds the log line reporting an added event's size when invoked.
 */
package com.amplitude

class EventSizeMessage(
    private val size: Long,
) : () -> Any {
    override fun invoke(): Any {
        return buildMessage()
    }

    fun buildMessage(): String {
        return "Adding event: size=$size"
    }
}
