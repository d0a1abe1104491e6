/*
 * Builds a log message reporting the limiter's daily byte limit and today's sent count, both read
 * only when the lambda is invoked.
 */
package com.amplitude

/**
 * Uses [state] to create message
 */
internal class DailyLimitAction(private val state: DailyUploadLimiter) : () -> String {
    override fun invoke() = bandwidthMessage()

    private fun bandwidthMessage() = "Bandwidth limit of ${state.maxDailyUploads} bytes reached, already sent ${state.todayUploadCount} today"
}
