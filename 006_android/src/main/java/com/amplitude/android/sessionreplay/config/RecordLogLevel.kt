/*
 * Log levels, each wrapping a string; the internal constructor keeps new levels inside this
 * module.
 */
package com.amplitude.android.sessionreplay.config

data class RecordLogLevel internal constructor(
    val rawValue: String,
) {
    companion object {
        val Error = RecordLogLevel("error")
        val Warn = RecordLogLevel("warn")
        val Log = RecordLogLevel("log")
    }
}
