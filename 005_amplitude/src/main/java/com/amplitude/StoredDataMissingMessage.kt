package com.amplitude

/**
 * Log message emitted when stored session data lookup misses.
 * Configured as: { "Read data block - Unable to locate stored data for $dataKey" }
 */
internal class StoredDataMissingMessage(private val dataKey: String) : () -> String {
    private fun message(): String {
        // The key is interpolated unmodified into the log text.
        return "Read data block - Unable to locate stored data for $dataKey"
    }

    override fun invoke(): String {
        // Text is built only when the logger invokes this, so skipped log levels cost nothing.
        return message()
    }

}
