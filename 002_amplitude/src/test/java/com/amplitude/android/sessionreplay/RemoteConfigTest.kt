package com.amplitude.android.sessionreplay

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.amplitude.ConfigChangedHandlerRef
import com.amplitude.android.sessionreplay.config.MaskLevel
import com.amplitude.android.sessionreplay.config.RemoteConfigManager
import com.amplitude.android.sessionreplay.config.RemoteConfigServer
import com.amplitude.common.Logger
import com.amplitude.core.ServerZone
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import net.customware.composition.replayserver.ReplayServerStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files
import java.nio.file.Path
import java.util.Collections

/**
 * R7: the remote config fetched from the stand-in server is stored and applied to sampling and
 * privacy. The code has no setting for the config server's URL: the config server's own URL
 * parameter points it at the stand-in, in a manager built as RemoteConfigManagerFactory builds it.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    private val reports: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val logger = object : Logger {
        override var logMode = Logger.LogMode.DEBUG
        override fun debug(message: String) {}
        override fun info(message: String) {}
        override fun warn(message: String) { reports += message }
        override fun error(message: String) { reports += message }
    }
    private lateinit var configFile: Path
    private lateinit var server: HttpServer
    private val activity = WindowListPin.keepWindowList().let { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun startServer() {
        val dir = Files.createTempDirectory("replay-server")
        configFile = dir.resolve("config.json")
        server = ReplayServerStub.start(0, dir, configFile)
    }

    private val replays = mutableListOf<SessionReplay>()

    @After
    fun stopServer() {
        replays.forEach { it.shutdown() }
        server.stop(0)
    }

    @Test
    fun fetchedConfigStopsSampledRecordingAndMasksText() {
        serverConfig("""{"sr_android_sampling_config":{"capture_enabled":true,"sample_rate":0},"sr_android_privacy_config":{"defaultMaskLevel":"conservative"}}""")
        val (replay, internal) = newReplay()
        val text = TextView(activity)
        assertTrue(replay.isRecording())
        assertFalse(internal.viewCache.view(text, 1, null).masked)

        fetch(internal)

        assertFalse(replay.isRecording())
        assertTrue(internal.viewCache.view(text, 1, null).masked)
        assertEquals(MaskLevel.CONSERVATIVE, internal.flutterViewManager.maskLevel)
    }

    @Test
    fun failedFetchFallsBackToTheStoredConfig() {
        serverConfig("""{"sr_android_sampling_config":{"capture_enabled":true,"sample_rate":0}}""")
        fetch(newReplay().second)
        Files.delete(configFile) // the server now answers 503

        val (replay, internal) = newReplay()
        assertTrue(replay.isRecording())
        val manager = fetch(internal)

        assertEquals("storage", manager.configSource)
        assertFalse(replay.isRecording())
        assertTrue(reports.any { it.startsWith("Error fetching remote config: 503") })
    }

    @Test
    fun malformedResponseIsReportedAndIgnored() {
        // A section of the wrong type fails in the parser; a rate that is not a number fails later.
        for ((sampling, report) in listOf("\"off\"" to "Error parsing remote config:", "{\"sample_rate\":\"none\"}" to "Error updating config from remote:")) {
            serverConfig("""{"sr_android_sampling_config":$sampling}""")
            val (replay, internal) = newReplay()

            val manager = fetch(internal)

            assertEquals("local", manager.configSource)
            assertTrue(replay.isRecording())
            assertTrue(reports.toString(), reports.any { it.startsWith(report) })
        }
    }

    private fun serverConfig(sessionReplay: String) =
        Files.writeString(configFile, """{"r7-key":{"sessionReplay":$sessionReplay}}""")

    private fun newReplay(): Pair<SessionReplay, SessionReplayInternal> {
        val replay = SessionReplay("r7-key", activity, "device-1", 1234L) {
            sampleRate = 1.0
            logger = this@RemoteConfigTest.logger
            enableRemoteConfig = false
        }.also { replays += it }
        shadowOf(Looper.getMainLooper()).idle()
        val field = SessionReplay::class.java.getDeclaredField("sessionReplayInternal").apply { isAccessible = true }
        return replay to field.get(replay) as SessionReplayInternal
    }

    /** Fetches with enableRemoteConfig on, from the stand-in, and waits for the fetch to end. */
    private fun fetch(internal: SessionReplayInternal): RemoteConfigManager {
        val url = "http://localhost:${server.address.port}/config"
        val configServer = RemoteConfigServer(
            ServerZone.US, internal.sessionReplayLogger, internal.apiKey, activity.packageName,
            internal.config.library, internal.sequenceIdStore, internal.gson, url,
        )
        val manager = RemoteConfigManager(
            internal.config.copy(enableRemoteConfig = true), internal.remoteConfigManager.sessionReplayConfig,
            configServer, internal.sessionReplayDispatchers, internal.sessionReplayLogger,
        )
        reports.clear()
        manager.fetchRemoteConfig(ConfigChangedHandlerRef(internal))
        // The fetch runs on the manager's single-thread dispatcher: what is queued after it runs after it.
        runBlocking(internal.sessionReplayDispatchers.dispatcher) {}
        return manager
    }
}
