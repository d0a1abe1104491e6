/*
 * Tracks how many upload bytes have been sent on the current local calendar day and reports when
 * that count reaches the daily limit. The constructor restores the last stored date and count from
 * storage. recordBytes adds to the count or restarts it, then writes it back under the same key.
 * checkLimitReached compares the count with the limit. While enabled is false, both methods do
 * nothing.
 */
package com.amplitude

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class BandwidthThrottler(
    val limit: Int,
    private val storage: KeyValueStorage,
    private val logger: DiagnosticLogger
) {
    var enabled = true
    var bytesSentToday = 0
    var lastUploadDate: String = ""

    private companion object {
        private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    }

    fun recordBytes(bytes: Int) {
        if (!enabled || bytes == 0) return
        val date = DATE_FORMAT.format(Date())
        // If the day is unchanged the bytes accumulate, so a count of 1500 plus 500 gives 2000; on
        // a new day the count restarts at 500.
        bytesSentToday = if (lastUploadDate == date) {
            bytesSentToday + bytes
        } else {
            bytes
        }
        lastUploadDate = date
        storage.putString("upload-history", "$date|$bytesSentToday")
    }

    fun checkLimitReached(): Boolean {
        if (!enabled) return false

        // Check daily limit
        if (limit != Int.MAX_VALUE) {
            val date = DATE_FORMAT.format(Date())
            // A count left over from an earlier day never blocks uploads, even if it is above the
            // limit.
            if (lastUploadDate == date && bytesSentToday >= limit) {
                logger.log(BandwidthLimitMessage(this))
                return true
            }
        }

        return false
    }

    /**
     * This block runs after the property initializers above, so the restored values replace their
     * defaults.
     */
    init {
        val today = DATE_FORMAT.format(Date())
        // Stored as "<date>|<bytes sent on that date>"
        val history = storage.preferences.getString("upload-history", null)
        if (history != null) {
            // limit = 2 splits at the first bar only, so "<date>|1500" gives two parts.
            val parts = history.split("\\|".toRegex(), limit = 2)
            if (parts.isNotEmpty()) {
                lastUploadDate = parts[0]
            }
            // The stored count is kept only if it was saved today; an unparsable count falls back
            // to 0.
            if (lastUploadDate == today && parts.size > 1) {
                try {
                    bytesSentToday = parts[1].toInt()
                } catch (e: NumberFormatException) {
                    bytesSentToday = 0
                }
            }
        }
    }
}
