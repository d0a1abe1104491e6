/*
 * Open wrapper over a raw log level string, with error, warn and log predefined as companion
 * instances.
 */
package com.amplitude.android.sessionreplay.config

/// Available log levels
internal open class RecordLogLevel(val rawValue: String) {
    companion object {
        val Error = RecordLogLevel("error")
        val Warn = RecordLogLevel("warn")
        val Log = RecordLogLevel("log")
    }
}
