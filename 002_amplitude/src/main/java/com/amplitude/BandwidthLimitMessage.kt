/*
 * Builds the log text reporting that the daily upload byte limit was reached, with today's sent
 * count.
 */
package com.amplitude

internal class BandwidthLimitMessage(
    private val limiter: UploadLimiter,
    private val sentToday: Int,
) : () -> Any {
    fun buildMessage(): String {
        return "Bandwidth limit of ${limiter.dailyUploadLimit} bytes reached, already sent $sentToday today"
    }

    override fun invoke(): Any = buildMessage()
}
