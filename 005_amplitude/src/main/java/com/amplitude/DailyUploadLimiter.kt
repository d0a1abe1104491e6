package com.amplitude

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Manages daily upload rate limiting.
 * Tracks upload counts and enforces limits to prevent excessive data transmission.
 */
internal class DailyUploadLimiter(
    val maxDailyUploads: Int,
    private val storage: PreferenceStore,
    private val logger: LoggerWrapper,
) {
    /**
     * Never set to false in this class, so both checks on it currently always pass.
     */
    private var enabled = true
    var todayUploadCount: Int = 0
        private set
    /**
     * Empty until a record is loaded or written, so it never equals today and the count is treated
     * as zero.
     */
    private var lastUploadDate: String = ""

    companion object {
        /**
         * SimpleDateFormat is not thread-safe; this shared instance is used from every limiter
         * without locking. Locale.US keeps digits ASCII so stored dates compare equal.
         */
        private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    }

    init {
        // Load upload history from storage
        val today = DATE_FORMAT.format(Date())
        val historyString = storage.prefs.getString("upload-history", null)
        if (historyString != null) {
            // Stored as "date|count", for example "2024-05-01|7"; limit 2 keeps any further '|'
            // inside the count part, which then fails parsing and falls back to zero.
            val parts = historyString.split("\\|".toRegex(), limit = 2).toTypedArray()
            if (parts.isNotEmpty()) {
                lastUploadDate = parts[0]
            }
            // A record from an earlier day leaves the count at zero while still remembering that
            // date.
            if (lastUploadDate == today && parts.size > 1) {
                try {
                    todayUploadCount = parts[1].toInt()
                } catch (e: NumberFormatException) {
                    todayUploadCount = 0
                }
            }
        }
    }

    /**
     * Record the number of uploaded batches for today.
     * @param count Number of batches successfully uploaded
     */
    fun recordUploads(count: Int) {
        // Zero is skipped so no write happens; negative counts are not rejected and lower the
        // total.
        if (!enabled || count == 0) return

        val today = DATE_FORMAT.format(Date())
        // Crossing midnight resets the count to this batch instead of adding to yesterday's.
        if (lastUploadDate == today) {
            todayUploadCount += count
        } else {
            todayUploadCount = count
            lastUploadDate = today
        }

        val historyString = "$today|$todayUploadCount"
        // Persisted on every nonzero call so the count survives a restart within the same day.
        storage.putString("upload-history", historyString)
    }

    /**
     * Check if uploading should be blocked by daily limit.
     * @return true if >= max daily uploads have been reached for today
     */
    fun tryReserveUpload(): Boolean {
        if (!enabled) {
            return false
        }
        // Int.MAX_VALUE means unlimited, so the date check is skipped entirely.
        if (maxDailyUploads == Int.MAX_VALUE) {
            return false
        }

        val today = DATE_FORMAT.format(Date())
        // With max 5, a count of 5 recorded today blocks further uploads until the date changes.
        if (lastUploadDate == today && todayUploadCount >= maxDailyUploads) {
            logger.debugLazily {
                "Daily upload limit ($maxDailyUploads) reached, skipping upload"
            }
            return true
        }
        return false
    }
}
