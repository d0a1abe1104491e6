/*
 * Writes SDK log messages to Android logcat under one fixed tag. Each method logs only when
 * logMode compares at or below that method's level.
 */
package com.amplitude.android.sessionreplay

import android.util.Log
import com.amplitude.common.Logger

/**
 * Default logger implementation that writes to Android logcat
 */
class LogcatLogger : Logger {
    override var logMode: Logger.LogMode = Logger.LogMode.INFO

    private val tag = "Amplitude SR"

    override fun error(message: String) {
        // LogMode comparison follows the enum's declaration order, so reordering LogMode changes
        // which messages are shown.
        if (logMode <= Logger.LogMode.ERROR)
            Log.e(tag, message)
    }

    override fun warn(message: String) {
        if (logMode <= Logger.LogMode.WARN)
            Log.w(tag, message)
    }

    override fun info(message: String) {
        if (logMode <= Logger.LogMode.INFO)
            Log.i(tag, message)
    }

    override fun debug(message: String) {
        if (logMode <= Logger.LogMode.DEBUG)
            Log.d(tag, message)
    }
}
