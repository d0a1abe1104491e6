package com.amplitude

/**
 * Message logged when the daily bandwidth limit has been reached.
 */
internal class BandwidthLimitMessage(private val tracker: BandwidthThrottler) : () -> String {
    /**
     * Reads limit and counter when the message is built, so the log shows values at logging time.
     */
    fun buildMessage() = "Bandwidth limit of ${tracker.limit} bytes reached, already sent ${tracker.bytesSentToday} today"

    override fun invoke(): String = buildMessage()
}
