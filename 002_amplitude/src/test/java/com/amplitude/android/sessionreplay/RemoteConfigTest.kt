/*
 * Tests remote config end to end. Each test writes a config file, which ReplayServerStub serves on
 * a local port. It then creates SessionReplay with remote config on and waits for the fetch to
 * end. Finally it checks the recording state, masking, the config source and the warnings the
 * logger collected. The companion's stream handler factory sends every https connection to that
 * port. The port is read from a system property set in startServer, so the property must be set
 * before the first fetch.
 */
package com.amplitude.android.sessionreplay

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.amplitude.android.sessionreplay.config.MaskLevel
import com.amplitude.android.sessionreplay.config.PrivacyConfig
import com.amplitude.common.Logger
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
import java.net.URL
import java.net.URLStreamHandler
import java.nio.file.Files
import java.nio.file.Path
import java.util.Collections

/**
 * SessionReplay, created with remote config on, fetches its config from the ServerZone's URL,
 * stores it and applies it to sampling and privacy. The code has no setting for the config
 * server's URL, so this JVM sends every https request to the stand-in on localhost.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    /**
     * The list is synchronized because the logger can be called from the dispatcher thread while
     * the test reads the list.
     */
    private val reports: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /**
     * Only warnings and errors are kept. Debug and info messages are dropped.
     */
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
        // Port 0 lets the system pick a free port. The port actually bound is then published in
        // the system property that the https handler reads.
        server = ReplayServerStub.start(0, dir, configFile)
        System.setProperty("replay.standInPort", server.address.port.toString())
    }

    private val replays = mutableListOf<SessionReplay>()

    @After
    fun stopServer() {
        // Every replay created during a test is shut down, including those from earlier newReplay
        // calls.
        replays.forEach { it.shutdown() }
        server.stop(0)
    }

    @Test
    fun fetchedConfigStopsSampledRecordingAndMasksText() {
        // Capture is enabled but the sample rate is 0, so no session is sampled. The conservative
        // level masks plain text.
        serverConfig("""{"sr_android_sampling_config":{"capture_enabled":true,"sample_rate":0},"sr_android_privacy_config":{"defaultMaskLevel":"conservative"}}""")
        val (replay, internal) = newReplay()

        assertFalse(replay.isRecording())
        // A plain TextView is masked only at CONSERVATIVE, so this proves the remote mask level
        // was applied.
        assertTrue(internal.viewCache.view(TextView(activity), 1, null).masked)
        assertEquals(MaskLevel.CONSERVATIVE, internal.flutterViewManager.maskLevel)

        // A privacy config that the app sets afterwards does not undo the remote mask level.
        replay.privacyConfig = PrivacyConfig(MaskLevel.LIGHT)
        // The app sets LIGHT, which alone would leave a plain TextView unmasked. The TextView is
        // still masked.
        assertTrue(internal.viewCache.view(TextView(activity), 2, null).masked)
        assertEquals(MaskLevel.CONSERVATIVE, internal.flutterViewManager.maskLevel)
    }

    @Test
    fun failedFetchFallsBackToTheStoredConfig() {
        serverConfig("""{"sr_android_sampling_config":{"capture_enabled":true,"sample_rate":0}}""")
        // The first replay fetches this config and stores it, before the file is removed.
        newReplay()
        Files.delete(configFile) // the server now answers 503

        val (replay, internal) = newReplay()

        // "storage" means the stored copy from the first replay was used, so its sample rate of 0
        // still applies.
        assertEquals("storage", internal.remoteConfigManager.configSource)
        assertFalse(replay.isRecording())
        assertTrue(reports.any { it.startsWith("Error fetching remote config: 503") })
    }

    @Test
    fun malformedResponseIsReportedAndIgnored() {
        // A section of the wrong type fails in the parser; a rate that is not a number fails later.
        for ((sampling, report) in listOf("\"off\"" to "Error parsing remote config:", "{\"sample_rate\":\"none\"}" to "Error updating config from remote:")) {
            serverConfig("""{"sr_android_sampling_config":$sampling}""")
            reports.clear()
            val (replay, internal) = newReplay()

            // The source stays "local" and recording goes on, driven by the local sampleRate of
            // 1.0.
            assertEquals("local", internal.remoteConfigManager.configSource)
            assertTrue(replay.isRecording())
            assertTrue(reports.toString(), reports.any { it.startsWith(report) })
        }
    }

    private fun serverConfig(sessionReplay: String) =
        Files.writeString(configFile, """{"remote-key":{"sessionReplay":$sessionReplay}}""")

    /** Creates the library with remote config on, as an app does, and waits for its config fetch to end. */
    private fun newReplay(): Pair<SessionReplay, SessionReplayInternal> {
        val replay = SessionReplay("remote-key", activity, "device-1", 1234L) {
            sampleRate = 1.0
            logger = this@RemoteConfigTest.logger
        }.also { replays += it }
        // Runs the work that construction posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        val internal = replay.internal
        // The fetch runs on the manager's single-thread dispatcher: what is queued after it runs after it.
        runBlocking(internal.sessionReplayDispatchers.dispatcher) {}
        return replay to internal
    }

    companion object {
        init {
            // Once a JVM; a second copy of this class (another class loader) finds it set.
            runCatching {
                // setURLStreamHandlerFactory may be set only once per JVM and throws on a second
                // call. runCatching absorbs that failure.
                URL.setURLStreamHandlerFactory { protocol ->
                    if (protocol != "https") null else object : URLStreamHandler() {
                        override fun openConnection(url: URL) =
                            URL("http", "localhost", Integer.getInteger("replay.standInPort"), url.file).openConnection()
                    }
                }
            }
        }
    }
}
