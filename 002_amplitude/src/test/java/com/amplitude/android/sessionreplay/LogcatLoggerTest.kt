/*
 * Checks that LogcatLogger writes to logcat under one tag only the messages at or above its
 * logMode, and that a new logMode applies from the next call on.
 */
package com.amplitude.android.sessionreplay

import android.util.Log
import com.amplitude.common.Logger
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** LogcatLogger writes to logcat under tag "Amplitude SR", filtered by its logMode. */
@RunWith(RobolectricTestRunner::class)
class LogcatLoggerTest {
    /**
     * ShadowLog is cleared before each test, so logged() sees only that test's writes.
     */
    @Before
    fun clearLog() = ShadowLog.clear()

    private fun logged() = ShadowLog.getLogsForTag("Amplitude SR").map { it.type to it.msg }

    @Test
    fun defaultInfoModeWritesAllButDebug() {
        val logger = LogcatLogger()
        logger.debug("d")
        logger.info("i")
        logger.warn("w")
        logger.error("e")
        assertEquals(listOf(Log.INFO to "i", Log.WARN to "w", Log.ERROR to "e"), logged())
    }

    @Test
    fun modeSetsTheLowestLevelWritten() {
        val logger = LogcatLogger()
        logger.logMode = Logger.LogMode.WARN
        logger.info("i")
        logger.warn("w")
        logger.logMode = Logger.LogMode.DEBUG
        logger.debug("d")
        // The info message sent in WARN mode is dropped. The debug message is written because the
        // mode was switched to DEBUG first.
        assertEquals(listOf(Log.WARN to "w", Log.DEBUG to "d"), logged())
    }
}
