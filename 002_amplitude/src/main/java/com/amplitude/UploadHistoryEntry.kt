package com.amplitude

/**
 * Number of bytes sent on a date.
 */
internal data class UploadHistoryEntry(
    val date: String,
    val bytesSent: Int,
) {
    /**
     * Prints as UploadHistory, not the class name, e.g. UploadHistory(date=d, bytesSent=42).
     */
    override fun toString(): String {
        return "UploadHistory(date=$date, bytesSent=$bytesSent)"
    }
}
