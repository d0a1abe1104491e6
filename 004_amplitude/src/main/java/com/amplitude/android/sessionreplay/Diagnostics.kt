package com.amplitude.android.sessionreplay

import com.amplitude.ErrorSourceTracker

/**
 * Tracks errors that occur during session replay operations for diagnostic purposes.
 *
 * Records errors from different sources through [ErrorSourceTracker].
 */
object Diagnostics {
    /**
     * One shared tracker backs every caller, so errors from all sources land in the same record
     * for the life of the process.
     */
    private val diagnosticsData = ErrorSourceTracker()

    /**
     * Records a Throwable error with the given source.
     *
     * @param throwable The throwable to record
     * @param source The source component where the error occurred
     */
    fun trackError(throwable: Throwable, source: String) {
        // The source string is stored with the error so diagnostics can tell which component
        // produced it.
        diagnosticsData.recordThrowable(throwable, source)
    }

    /**
     * Records a string error with the given source.
     *
     * Use this for errors that aren't captured as throwables.
     *
     * @param message The error message
     * @param source The source component where the error occurred
     */
    fun trackError(message: String, source: String) {
        diagnosticsData.recordMessage(message, source)
    }

    /**
     * Gets the last recorded error message.
     *
     * @return The last error message
     */
    val lastError: String?
        get() = diagnosticsData.errorKey
}
