package com.amplitude.android.sessionreplay

import android.util.Log
import com.amplitude.common.Logger

/**
 * Android logcat-based logger implementation using the Android Logcat API.
 *
 * This logger implementation uses the Android Logcat logging framework with
 * an "Amplitude SR" tag. It respects the current log mode setting,
 * only outputting messages at or above the configured log level.
 */
public class LogcatLogger : Logger {
    /**
     * A single fixed tag lets all SDK output be filtered together in logcat.
     */
    private val tag: String = "Amplitude SR"

    /**
     * Defaults to INFO, so debug messages are dropped until the mode is lowered.
     */
    public override var logMode: Logger.LogMode = Logger.LogMode.INFO

    public override fun debug(message: String) {
        // Modes are compared by order: a message is written only when the configured mode is at or
        // below its level, so a mode of WARN drops debug and info.
        if (logMode <= Logger.LogMode.DEBUG) {
            Log.d(tag, message)
        }
    }

    public override fun info(message: String) {
        if (logMode <= Logger.LogMode.INFO) {
            Log.i(tag, message)
        }
    }

    public override fun warn(message: String) {
        if (logMode <= Logger.LogMode.WARN) {
            Log.w(tag, message)
        }
    }

    public override fun error(message: String) {
        if (logMode <= Logger.LogMode.ERROR) {
            Log.e(tag, message)
        }
    }

    public companion object {
        /**
         * Shared instance for code that needs a logger without constructing one; it starts in INFO
         * mode like any new instance.
         */
        public val logger: LogcatLogger = LogcatLogger()
    }
}
