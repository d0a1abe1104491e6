/*
 * Tests of what a recording app stores and uploads. Each replay is pointed at a local HTTP server
 * started by ReplayServerStub, which writes every post it receives as a JSON line to
 * received/device-<id>/session-<id>.jsonl. record() builds the replay with the shared
 * RecordingLogger. stored() reads the library's storage directory, while posts, events and logs
 * read the server's files. await() polls a condition and advances the main looper meanwhile, and
 * waiting on logger messages lines tests up with the upload loop. tearDown shuts down every replay
 * and server a test started.
 */
package com.amplitude.android.sessionreplay

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.widget.TextView
import com.amplitude.SessionSampler
import com.amplitude.android.sessionreplay.config.RecordLogLevel
import com.amplitude.android.sessionreplay.config.RecordLogOptions
import com.amplitude.common.Logger
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import net.customware.composition.replayserver.ReplayServerStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What a recording app's replay stores and what reaches the replay server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SessionReplayUploadTest {
    /**
     * The folder where the server writes each received post. A test sees what was delivered only
     * through these files.
     */
    @get:Rule
    val received = TemporaryFolder()
    /**
     * Servers and replays are tracked so tearDown can stop them even when a test fails partway.
     */
    private val servers = mutableListOf<HttpServer>()
    private val replays = mutableListOf<SessionReplay>()
    /**
     * One logger shared by every replay in the test, so a wait can match messages from any of
     * them.
     */
    private val log = RecordingLogger()

    @After
    fun tearDown() {
        replays.forEach { it.shutdown() }
        servers.forEach { it.stop(0) }
    }

    @Test
    fun recordedEventsAreStoredThenUploadedInOrderOnFlush() {
        val (activity, replay) = record(startServer())
        await { stored(activity).any { it.type == 4 } }
        // The upload loop's passes at start are over.
        await { "No data to upload. Skipping." in log.messages }
        replay.recordLog(RecordLogLevel.Log, "one")
        replay.recordLog(RecordLogLevel.Warn, "two")
        await { stored(activity).count { it.type == 6 } == 2 }

        replay.flush()
        // Sooner than the scheduled upload, 10 s after a write.
        await(5_000) { events("d1", "1").map { it.type }.filter { it == 4 || it == 6 } == listOf(4, 6, 6) }
        // Log events keep their level and text, in the order recordLog was called.
        assertEquals(listOf("log" to "one", "warn" to "two"), logs("d1", "1"))
        val posts = posts("d1", "1")
        // In arrival order, the posts' seq_number values never decrease.
        assertEquals(posts.map { it.seq }.sorted(), posts.map { it.seq })
        assertEquals("d1", posts[0]["query"].asJsonObject["device_id"].asString)
        // Delivered blocks leave the disk.
        await { stored(activity).isEmpty() }
    }

    @Test
    fun failedUploadKeepsTheEventsForALaterTry() {
        // Binding port 0 picks a free port, and closing it right away leaves nothing listening
        // there, so the first upload fails.
        val port = ServerSocket(0).use { it.localPort }
        val (activity, replay) = record("http://localhost:$port/sessions/v2/track")
        await { stored(activity).any { it.type == 4 } }
        replay.flush()
        await { log.messages.any { "Keeping data block" in it } }
        // The failed block stays on disk.
        assertTrue(stored(activity).any { it.type == 4 })

        // A server now listens on the same port, so the next flush reaches it without the replay
        // being rebuilt.
        startServer(port)
        replay.flush()
        await { events("d1", "1").any { it.type == 4 } }
        await { stored(activity).isEmpty() }
    }

    @Test
    fun bandwidthLimitHoldsUploadsAndStorageLimitDropsWholeOldSessions() {
        val activity = newActivity()
        val dir = storageDir(activity)
        // 9,500,000 bytes per file; five files per session make 47.5 MB.
        val block = ByteArray(9_500_000) { 'x'.code.toByte() }
        // Two earlier sessions, 47.5 MB each: with the current one over the 94,371,840-byte floor.
        for (session in listOf("101", "102")) repeat(5) { File(dir, "replay-sequence.v2.${b64(session)}.$it").writeBytes(block) }

        val (_, replay) = record(startServer(), activity) {
            // A limit of 0 bytes holds back every upload.
            bandwidthLimitBytes = 0
            storageLimitMB = 1
        }
        // One whole earlier session goes, the other stays.
        await { listOf("101", "102").map { s -> dir.list()!!.count { b64(s) in it } }.toSet() == setOf(0, 5) }
        assertTrue(dir.listFiles()!!.sumOf { it.length() } <= 94_371_840L)

        replay.flush()
        await { "Upload throttled" in log.messages }
        // Nothing reached the server for device d1.
        assertFalse(File(received.root, "device-d1").exists())
    }

    @Test
    fun sessionAndDeviceChangesStartNewReplaySessions() {
        val (_, replay) = record(startServer())
        // Each step changes the session or device and names the device/session pair expected next.
        // A custom session id replaces the numeric one, and a device change alone keeps session 3.
        val steps = listOf<Triple<String, String, () -> Unit>>(
            Triple("d1", "1") {},
            Triple("d1", "2") { replay.sessionId = 2 },
            Triple("d1", "abc") { replay.customSessionId = "abc" },
            Triple("d2", "3") { replay.setSessionAndDeviceId(3L, "d2") },
            Triple("d3", "3") { replay.deviceId = "d3" },
        )
        var lastSeq = -1
        for ((device, session, change) in steps) {
            change()
            assertEquals(mapOf("[Amplitude] Session Replay ID" to "$device/$session"), replay.sessionReplayProperties)
            // Each session starts with its own meta event, in a new block of the sequence.
            await {
                // Flushing on every poll keeps retrying until the new session's meta event has
                // been delivered.
                replay.flush()
                events(device, session).any { it.type == 4 }
            }
            val seq = posts(device, session).first().seq
            // A new session's first post must have a higher seq_number than the previous session's
            // first post.
            assertTrue("$seq > $lastSeq", seq > lastSeq)
            lastSeq = seq
        }
        replay.stop()
        shadowOf(Looper.getMainLooper()).idle()
        // Once recording stops, the replay properties are empty.
        assertEquals(emptyMap<String, Any?>(), replay.sessionReplayProperties)
    }

    @Test
    fun aNewSessionsBlockStartsWithItsOwnMetaAndFullSnapshot() {
        val (activity, replay) = record(startServer())
        await { stored(activity).any { it.type == 2 } }
        val internal = replay.internal
        val release = CountDownLatch(1)
        // The latch holds the background processor, so the captures submitted next wait in its
        // queue until it is released.
        internal.backgroundProcessor.submit { release.await() }
        // A capture of session 1 waits in the queue while the session changes.
        internal.captureSnapshot()
        replay.sessionId = 2
        // A log of session 2 before its full snapshot is held back.
        replay.recordLog(RecordLogLevel.Log, "early")
        internal.captureSnapshot()
        release.countDown()

        await {
            replay.flush()
            events("d1", "2").any { it.type == 2 }
        }
        // Session 2 starts with its own meta event and then its full snapshot.
        assertEquals(listOf(4, 2), events("d1", "2").map { it.type }.take(2))
        // The early log never reaches session 2.
        assertTrue(events("d1", "2").none { it.type == 6 })
        // Session 1 keeps exactly one meta and one full snapshot, so the capture that was queued
        // for it adds no second snapshot.
        assertEquals(listOf(4, 2), events("d1", "1").map { it.type }.filter { it == 4 || it == 2 })
    }

    @Test
    fun sampleRateDecidesPerSessionAndOptOutStopsCaptureAndUpload() {
        val sampler = SessionSampler(0.5)
        // The sampler gives the same answer every time for the same id, so these ids decide the
        // replay's sampling the same way.
        val inSample = (1L..100L).first { sampler.isSessionSampled("$it") }
        val outOfSample = (1L..100L).first { !sampler.isSessionSampled("$it") }
        val (activity, replay) = record(startServer(), sessionId = outOfSample) { sampleRate = 0.5 }
        assertFalse(replay.isRecording())
        replay.sessionId = inSample
        // Moving to a sampled session starts recording without a restart.
        assertTrue(replay.isRecording())
        await { stored(activity).any { it.type == 4 } }

        replay.optOut = true
        assertFalse(replay.isRecording())
        assertEquals(emptyMap<String, Any?>(), replay.sessionReplayProperties)
        // Logged after opting out, and it must not be delivered.
        replay.recordLog(RecordLogLevel.Error, "hidden")
        replay.flush()
        // The upload pipeline drops the opted-out block without sending it.
        await(20_000) { stored(activity).isEmpty() }
        assertFalse(File(received.root, "device-d1").exists())
    }

    @Test
    fun samplerDecidesEachSessionOnceByRate() {
        val ids = (1..2000).map { "session-$it" }
        assertTrue(ids.none { SessionSampler(0).isSessionSampled(it) })
        assertTrue(ids.all { SessionSampler(1).isSessionSampled(it) })
        val half = ids.map { SessionSampler(0.5).isSessionSampled(it) }
        // Two separate samplers at 0.5 agree on every id, so the decision depends only on rate and
        // id.
        assertEquals(half, ids.map { SessionSampler(0.5).isSessionSampled(it) })
        // Out of 2000 ids, between 800 and 1200 are sampled.
        assertTrue(half.count { it } in 800..1200)
    }

    @Test
    fun recordLogAddsConsoleEventsWithinItsOptions() {
        val (activity, replay) = record(startServer()) {
            // At most two logs per session, each cut to five characters: "abcdefgh" is stored as
            // "abcde", and "three" is over the count.
            recordLogOptions = RecordLogOptions(logCountThreshold = 2, maxMessageLength = 5)
        }
        await { stored(activity).any { it.type == 4 } }
        replay.recordLog(RecordLogLevel.Error, "abcdefgh")
        replay.recordLog(RecordLogLevel.Warn, "two")
        replay.recordLog(RecordLogLevel.Log, "three")
        await { log.messages.any { it.startsWith("Log count threshold (2) reached") } }
        // The count is kept per session.
        replay.sessionId = 2
        await {
            replay.flush()
            events("d1", "2").any { it.type == 4 }
        }
        // The count starts again in session 2, so this log is kept.
        replay.recordLog(RecordLogLevel.Log, "again")
        await {
            replay.flush()
            logs("d1", "2").isNotEmpty()
        }
        assertEquals(listOf("error" to "abcde", "warn" to "two"), logs("d1", "1"))
        assertEquals(listOf("log" to "again"), logs("d1", "2"))
    }

    private fun startServer(port: Int = 0): String {
        // Port 0 lets the system choose a free port, and the returned URL is built from the port
        // actually bound.
        val server = ReplayServerStub.start(port, received.root.toPath(), null).also { servers += it }
        return "http://localhost:${server.address.port}/sessions/v2/track"
    }

    private fun newActivity(): Activity =
        WindowListPin.keepWindowList().let { Robolectric.buildActivity(Activity::class.java).setup().get() }.apply {
            setContentView(TextView(this).apply { text = "Hello replay" })
        }

    private fun record(
        url: String,
        activity: Activity = newActivity(),
        sessionId: Long = 1L,
        configure: SessionReplay.Configuration.() -> Unit = {},
    ): Pair<Activity, SessionReplay> {
        val replay = SessionReplay("api-key", activity, "d1", sessionId) {
            sampleRate = 1.0
            enableRemoteConfig = false
            serverUrl = url
            logger = log
            // configure runs last, so a test can override the sample rate or any field set above.
            configure()
        }
        replays += replay
        // Idling the main looper runs the replay's start before the caller continues.
        shadowOf(Looper.getMainLooper()).idle()
        return activity to replay
    }

    private fun storageDir(context: Context) = context.getDir("amplitude-session-replay", Context.MODE_PRIVATE)

    /**
     * Reads the directory once with no waiting, splitting on NUL and dropping empty pieces.
     */
    private fun stored(context: Context): List<JsonObject> =
        storageDir(context).listFiles().orEmpty().flatMap { it.readText().split('\u0000') }
            .filter { it.isNotEmpty() }.map { JsonParser.parseString(it).asJsonObject }

    /** The stand-in's record of each post for a session, in arrival order. */
    private fun posts(device: String, session: String): List<JsonObject> =
        File(received.root, "device-$device/session-$session.jsonl").takeIf { it.exists() }?.readLines().orEmpty()
            .filter { it.isNotBlank() }.map { JsonParser.parseString(it).asJsonObject }

    private fun events(device: String, session: String) = posts(device, session).flatMap { post -> post["events"].asJsonArray.map { it.asJsonObject } }

    private fun logs(device: String, session: String) = events(device, session).filter { it.type == 6 }.map {
        val payload = it["data"].asJsonObject["payload"].asJsonObject
        // Each log event becomes its level and the first element of its payload array.
        payload["level"].asString to payload["payload"].asJsonArray[0].asString
    }

    private val JsonObject.type get() = this["type"].asInt
    private val JsonObject.seq get() = this["seq_number"].asInt

    /**
     * Produces the same encoding the library uses in file names, so tests can write and find a
     * session's files.
     */
    private fun b64(text: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(text.toByteArray())

    private fun await(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        // runCatching treats a throw as "not yet", for example a missing field or a file read
        // while it is still being written.
        while (!runCatching(condition).getOrDefault(false)) {
            // The time limit is checked before each wait, so a stuck condition fails with its
            // timeout.
            assertTrue("condition not met in $timeoutMs ms", System.currentTimeMillis() < end)
            // The capture debouncer waits 100 ms of main-looper time between captures.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private class RecordingLogger : Logger {
        override var logMode = Logger.LogMode.DEBUG
        /**
         * Reading it gives a snapshot, so a check on the test thread does not break when a message
         * is added from another thread.
         */
        val messages = CopyOnWriteArrayList<String>()
        override fun debug(message: String) { messages += message }
        override fun info(message: String) { messages += message }
        override fun warn(message: String) { messages += message }
        override fun error(message: String) { messages += message }
    }
}
