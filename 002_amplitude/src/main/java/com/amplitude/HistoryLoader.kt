/*
 * Reads the stored upload history string and parses it into a date and byte count for the upload
 * limiter.
 */
package com.amplitude

internal class HistoryLoader(private val holder: UploadLimiter) : () -> UploadHistoryEntry {
    override fun invoke(): UploadHistoryEntry {
        val storage = holder.storage as BaseSessionStorage
        // A missing key yields an empty date and zero bytes.
        val history = storage.prefs.value.getString("upload-history", null) ?: return UploadHistoryEntry("", 0)
        // Splits at the first pipe only, and a non-numeric count becomes 0, so "d|x" gives ("d",
        // 0).
        val parts = Regex("\\|").split(history, 2)
        val date = parts.getOrNull(0).orEmpty()
        val bytesSent = parts.getOrNull(1)?.toIntOrNull() ?: 0
        return UploadHistoryEntry(date, bytesSent)
    }
}
