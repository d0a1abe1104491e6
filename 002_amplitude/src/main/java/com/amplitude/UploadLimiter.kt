/*
 * Tracks bytes uploaded per day and reports when the daily cap is reached. It acts only when the
 * connectivity checker says the connection is not unmetered. recordUploads adds to a date-keyed
 * total, which is cached and stored as "date|bytes". isLimitReached compares today's total with
 * dailyUploadLimit. Each method reads the lazy history loader once and afterwards uses the cached
 * entry.
 */
package com.amplitude

import java.util.Date

internal class UploadLimiter(
    internal val dailyUploadLimit: Int,
    storage: ReplaySequenceIdStore,
    private val logger: SessionReplayLogger,
    private val connectivityChecker: UnmeteredConnectivityChecker,
) {
    internal val storage: EventStorage = storage

    @JvmField
    var enabledCache: Boolean? = null

    private val historyProvider = lazy(HistoryLoader(this))
    private val dateFormatProvider = lazy(DateFormatFactory)
    private var cachedHistory: UploadHistoryEntry? = null

    fun recordUploads(uploadedBytes: Int) {
        // The enabled flag is read from the connectivity checker once and then cached, so later
        // network changes are not seen by this instance.
        val enabled = enabledCache ?: (!connectivityChecker.isUnmetered()).also { enabledCache = it }
        if (!enabled) return

        if (uploadedBytes == 0) return

        val currentDate = dateFormatProvider.value.format(Date())

        val history = cachedHistory ?: historyProvider.value
        val updatedCount =
            if (history.date == currentDate) {
                history.bytesSent + uploadedBytes
            } else {
                uploadedBytes
            }

        cachedHistory = UploadHistoryEntry(currentDate, updatedCount)
        (storage as BaseSessionStorage).putString(
            "upload-history",
            "$currentDate|$updatedCount",
        )
    }

    fun isLimitReached(): Boolean {
        val enabled = enabledCache ?: (!connectivityChecker.isUnmetered()).also { enabledCache = it }
        if (!enabled) return false

        // Int.MAX_VALUE means no cap; 0 blocks all uploads.
        if (dailyUploadLimit == Int.MAX_VALUE) return false

        if (dailyUploadLimit == 0) {
            logger.infoLazy(UploadCallbackNoop)
            return true
        }

        val currentDate = dateFormatProvider.value.format(Date())
        val history = cachedHistory ?: historyProvider.value
        // A total stored under an earlier date counts as 0 today.
        val usedCount = if (history.date == currentDate) history.bytesSent else 0

        if (usedCount >= dailyUploadLimit) {
            logger.infoLazy(BandwidthLimitMessage(this, usedCount))
            return true
        }
        return false
    }
}
