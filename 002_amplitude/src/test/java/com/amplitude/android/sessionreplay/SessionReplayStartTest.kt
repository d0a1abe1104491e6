package com.amplitude.android.sessionreplay

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** R1: the factory builds the real graph, and start attaches to the Activity's window and records. */
@RunWith(RobolectricTestRunner::class)
class SessionReplayStartTest {
    @Test
    fun factoryStartsRecordingAndStoresTheScreensMetaEvent() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(
            LinearLayout(activity).apply {
                addView(TextView(activity).apply { text = "Hello replay" })
                addView(Button(activity).apply { text = "Tap" })
            },
        )

        val replay = SessionReplay("api-key", activity, "device-1", 1234L) {
            sampleRate = 1.0
            enableRemoteConfig = false
        }
        // Start and the debounced capture run on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(replay.isRecording())

        // Stored entries are NUL-terminated JSON events in the library's storage directory.
        replay.flush()
        val events = waitForStoredEntries(activity).map { JsonParser.parseString(it).asJsonObject }
        val meta = events.single { it["type"].asInt == 4 }["data"].asJsonObject
        assertEquals("sr_root", meta["href"].asString)
        assertTrue(meta["width"].asInt > 0 && meta["height"].asInt > 0)
        replay.shutdown()
    }

    private fun waitForStoredEntries(context: Context): List<String> {
        val dir = context.getDir("amplitude-session-replay", Context.MODE_PRIVATE)
        repeat(50) {
            val entries = dir.listFiles().orEmpty().flatMap { it.readText().split('\u0000') }.filter { it.isNotEmpty() }
            if (entries.isNotEmpty()) return entries
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return emptyList()
    }
}
