// Stand-in for com.amplitude.common.Logger, from Amplitude's analytics libraries (not served by any registry).
// Written from its callers: 006 LogcatLogger, 002 SessionReplayLogger, SnapshotStats and the option classes.
package com.amplitude.common

interface Logger {
    /** Callers compare modes by declaration order: DEBUG is the most verbose, ERROR the least. */
    enum class LogMode { DEBUG, INFO, WARN, ERROR }

    var logMode: LogMode

    fun debug(message: String)

    fun info(message: String)

    fun warn(message: String)

    fun error(message: String)
}
