/*
 * Builds on demand the log text for a block larger than options.maxBatchBytes and shows both
 * numbers, such as 5000 > 4096.
 */
package com.amplitude

internal class FlushSizeExceededMessage(
    private val size: Long,
    private val options: ContinuationUtils
) : () -> String {
    fun flushSizeExceededMessage(): String {
        return "Data block exceeds flushStorageSize (${size} > ${options.maxBatchBytes}). Splitting or discarding."
    }

    override fun invoke(): String {
        return flushSizeExceededMessage()
    }
}
