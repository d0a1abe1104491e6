/*
 * Helpers the replay tests share. They keep one window manager across Robolectric tests and reach
 * the recorder inside a SessionReplay by reflection. They also read the library's stored events
 * from disk. storedEvents idles the main looper between reads so scheduled captures can run, and
 * fullSnapshotRoot with nodes then flattens the recorded view tree for assertions.
 */
package com.amplitude.android.sessionreplay

import android.content.Context
import android.os.Looper
import android.view.WindowManagerGlobal
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Curtains watches the view list of the first WindowManagerGlobal; Robolectric makes a new one for
 * each test, so every test that records gets the first one back.
 */
internal object WindowListPin {
    /**
     * Set by the first call and never replaced, so every later call restores this same instance.
     */
    private var windowManagerGlobal: WindowManagerGlobal? = null

    fun keepWindowList() {
        val field = WindowManagerGlobal::class.java.getDeclaredField("sDefaultWindowManager").apply { isAccessible = true }
        // Once an instance is held, let returns Unit, which is not null, so run is skipped. Only
        // the first call reaches run and records the current instance.
        windowManagerGlobal?.let { field.set(null, it) } ?: run { windowManagerGlobal = WindowManagerGlobal.getInstance() }
    }
}

/** The recorder behind the public API (tests drive its queue and captures directly). */
internal val SessionReplay.internal: SessionReplayInternal
    get() = SessionReplay::class.java.getDeclaredField("sessionReplayInternal").apply { isAccessible = true }.get(this) as SessionReplayInternal

/** Runs what the main looper has due in the next 200 ms (start and the debounced capture run there). */
internal fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

/**
 * Needs exactly one type-2 event whose node has exactly one child, the recorded root view;
 * otherwise single throws.
 */
internal fun fullSnapshotRoot(events: List<JsonObject>): JsonObject =
    events.single { it["type"].asInt == 2 }["data"].asJsonObject["node"].asJsonObject["childNodes"].asJsonArray.single().asJsonObject

/**
 * Pre-order: a node comes before its descendants, and children keep their recorded order.
 */
internal fun nodes(node: JsonObject): List<JsonObject> =
    listOf(node) + node["children"].asJsonArray.flatMap { nodes(it.asJsonObject) }

/** The events in the library's storage directory (NUL-separated JSON), once [done] holds or after about 2 s. */
internal fun storedEvents(context: Context, done: (List<JsonObject>) -> Boolean): List<JsonObject> {
    val dir = context.getDir("amplitude-session-replay", Context.MODE_PRIVATE)
    var events = emptyList<JsonObject>()
    // Each of the 100 rounds is a 200 ms looper idle plus 20 ms of real sleep, which gives the
    // bound of about 2 s.
    repeat(100) {
        // Every file is re-read each round. Empty pieces are dropped, so a trailing NUL adds no
        // record.
        events = dir.listFiles().orEmpty().flatMap { it.readText().split('\u0000') }
            .filter { it.isNotEmpty() }.map { JsonParser.parseString(it).asJsonObject }
        if (done(events)) return events
        idle()
        Thread.sleep(20)
    }
    // Reached only when done never held; the last read goes back so the caller's assertions show
    // what is missing.
    return events
}
