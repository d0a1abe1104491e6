/*
 * Sends SDK log messages to Android's Logcat under one fixed tag, skipping any message whose level
 * fails the check against logMode.
 */
package com.amplitude.android.sessionreplay

import android.util.Log
import com.amplitude.common.Logger

class LogcatLogger : Logger {
    private val tag = "Amplitude SR"

    companion object {
        val logger = LogcatLogger()
    }

    /**
     * Each method logs only when logMode is at or before that method's level in LogMode's
     * declaration order, since the enum comparison follows that order.
     */
    override var logMode: Logger.LogMode = Logger.LogMode.INFO

    override fun debug(message: String) {
        if (logMode <= Logger.LogMode.DEBUG) {
            Log.d(tag, message)
        }
    }

    override fun error(message: String) {
        if (logMode <= Logger.LogMode.ERROR) {
            Log.e(tag, message)
        }
    }

    override fun info(message: String) {
        if (logMode <= Logger.LogMode.INFO) {
            Log.i(tag, message)
        }
    }

    override fun warn(message: String) {
        if (logMode <= Logger.LogMode.WARN) {
            Log.w(tag, message)
        }
    }
}
