package com.amplitude.android.sessionreplay

import android.content.Context
import android.view.View
import com.amplitude.RecordingEvent
import com.amplitude.RenderNodeParent
import com.amplitude.ResolvedConfig
import com.amplitude.SessionReplayOptions
import com.amplitude.ViewMaskUtils
import com.amplitude.android.sessionreplay.config.PrivacyConfig
import com.amplitude.android.sessionreplay.config.RecordLogLevel
import com.amplitude.android.sessionreplay.config.RecordLogOptions
import com.amplitude.common.Logger
import com.amplitude.core.ServerZone
import com.amplitude.sessionReplayInternal

/**
 * Public entry point of the session replay module.
 */
public class SessionReplay {
    public companion object {
        internal const val VERSION = "1.0.0-beta.2"
        internal const val LIBRARY = "session-replay-android"

        /**
         * Tag the provided view with amp-mask.  Amplitude will mask the
         * contents of this view in session replay.
         *
         * @param view The view to be masked
         */
        public fun mask(view: View) {
            ViewMaskUtils.setPrivacyTag(view, "amp-mask")
        }

        /**
         * Tag the provided view with amp-unmask.  Amplitude will unmask the
         * contents of this view in session replay.
         *
         * @param view The view to be unmasked
         */
        public fun unmask(view: View) {
            ViewMaskUtils.setPrivacyTag(view, "amp-unmask")
        }

        /**
         * Tag the provided view with amp-block.  Amplitude will not capture the
         * contents of this view in session replay.
         *
         * @param view The view to be blocked
         */
        public fun block(view: View) {
            ViewMaskUtils.setPrivacyTag(view, "amp-block")
        }
    }

    private val resolvedConfig: ResolvedConfig
    private val diGraph: SessionReplayOptions
    private val sessionReplayInternal: SessionReplayInternal

    public constructor(
        apiKey: String,
        context: Context,
        deviceId: String?,
        sessionId: Long,
        configuration: Configuration,
    ) {
        // Fills in defaults for absent limits before anything reads them.
        this.resolvedConfig = ResolvedConfig(
            apiKey = apiKey,
            autoStart = configuration.autoStart,
            bandwidthLimitBytes = configuration.bandwidthLimitBytes ?: 10000000,
            enableRemoteConfig = configuration.enableRemoteConfig,
            library = configuration.library,
            storageLimitBytes = maxOf(
                94371840L,
                ((configuration.storageLimitMB ?: 100) * 1_000_000L),
            ),
            optOut = configuration.optOut,
            captureWebViews = configuration.captureWebViews,
        )

        // Uses the application context, so the options object does not keep an Activity alive.
        this.diGraph = SessionReplayOptions(
            context.applicationContext,
            this.resolvedConfig,
            apiKey,
            configuration.logger,
            configuration.privacyConfig,
            configuration.recordLogOptions,
            configuration.sampleRate,
            deviceId,
            configuration.serverZone,
            sessionId,
            configuration.uiChangeCallback,
        )

        // The options object must be built first, because the internal recorder is taken from it.
        this.sessionReplayInternal = this.diGraph.sessionReplayInternal
        configuration.serverUrl?.let { sessionReplayInternal.setServerUrl(it) }
    }

    /**
     * Wraps its arguments in a Configuration and delegates, so defaults must stay in step with
     * Configuration's own defaults.
     */
    @Deprecated(message = "Pass capture options in a SessionReplay.Configuration instead.")
    public constructor(
        apiKey: String,
        context: Context,
        deviceId: String?,
        sessionId: Long,
        optOut: Boolean = false,
        sampleRate: Number = 0.0,
        logger: Logger? = LogcatLogger(),
        enableRemoteConfig: Boolean = true,
        serverZone: ServerZone = ServerZone.US,
        serverUrl: String? = null,
        bandwidthLimitBytes: Int? = null,
        storageLimitMB: Int? = null,
        privacyConfig: PrivacyConfig = PrivacyConfig(),
        library: String = LIBRARY + "/" + VERSION,
        autoStart: Boolean = true,
        uiChangeCallback: (() -> Unit)? = null,
        recordLogOptions: RecordLogOptions = RecordLogOptions(),
        captureWebViews: Boolean = false
    ) : this(
        apiKey,
        context,
        deviceId,
        sessionId,
        Configuration(
            ConfigureOptionsLambda(
                optOut,
                sampleRate,
                logger,
                enableRemoteConfig,
                serverZone,
                serverUrl,
                bandwidthLimitBytes,
                storageLimitMB,
                privacyConfig,
                library,
                autoStart,
                uiChangeCallback,
                recordLogOptions,
                captureWebViews
            )
        )
    )

    public fun start() {
        sessionReplayInternal.start()
    }

    public fun stop() {
        sessionReplayInternal.stop()
    }

    /**
     * Shuts down session replay
     */
    public fun shutdown() {
        sessionReplayInternal.shutdown()
    }

    public var deviceId: String?
        get() = sessionReplayInternal.deviceId
        set(value) {
            sessionReplayInternal.deviceId = value
        }

    public var sessionId: Long
        get() = sessionReplayInternal.sessionId
        set(value) {
            sessionReplayInternal.sessionId = value
        }

    /**
     * Reads and writes go straight through to the internal recorder; nothing is cached here.
     */
    public var customSessionId: String
        get() = sessionReplayInternal.customSessionId
        set(value) {
            sessionReplayInternal.customSessionId = value
        }

    /**
     * Null arguments are passed through unchanged to the internal recorder.
     */
    public fun setSessionAndDeviceId(sessionId: Long? = null, deviceId: String? = null) {
        sessionReplayInternal.setSessionAndDeviceId(sessionId, deviceId)
    }

    public var privacyConfig: PrivacyConfig
        get() = sessionReplayInternal.privacyConfig
        set(value) {
            sessionReplayInternal.privacyConfig = value
        }

    public var optOut: Boolean
        get() = sessionReplayInternal.optOut
        set(value) {
            sessionReplayInternal.optOut = value
        }

    public fun setServerUrl(serverUrl: String) {
        sessionReplayInternal.setServerUrl(serverUrl)
    }

    public fun flush() {
        sessionReplayInternal.flush()
    }

    public val sessionReplayProperties: Map<String, Any?>
        get() = sessionReplayInternal.sessionReplayProperties

    internal fun logViewHierarchy(rootView: View) {
        sessionReplayInternal.logViewHierarchy(rootView)
    }

    internal fun logRRMobileViewNodeHierarchy(rootNode: RenderNodeParent) {
        sessionReplayInternal.logRRMobileViewNodeHierarchy(rootNode)
    }

    internal fun storeEventsForSessionInBackgroundQueue(events: List<RecordingEvent>) {
        sessionReplayInternal.storeEventsForSessionInBackgroundQueue(events)
    }

    public fun isRecording(): Boolean {
        return sessionReplayInternal.isRecording()
    }

    @Deprecated("Use isRecording() instead.", ReplaceWith("isRecording()"))
    public fun shouldRecord(): Boolean = isRecording()

    /**
     * The timestamp defaults to the time of the call, in epoch milliseconds.
     */
    public fun recordLog(
        level: RecordLogLevel,
        message: String?,
        timestamp: Long = System.currentTimeMillis()
    ) {
        sessionReplayInternal.recordLog(level, message, timestamp)
    }

    /**
     * Builder for Session Replay configuration.
     */
    public class Configuration {
        /** Flag to turn off or on all Session Replay event capture.  Default is `false` */
        public var optOut: Boolean = false

        /**
         * Sets how many sessions should be captured.
         * Default is `0.0`.
         */
        public var sampleRate: Double = 0.0

        /** Logger for log messages */
        public var logger: Logger? = LogcatLogger()

        /** Defines if Session Replay enables remote configuration management.  Default is `true` */
        public var enableRemoteConfig: Boolean = true

        /** Set the Amplitude [ServerZone] to associate events with.  Default is [ServerZone.US] */
        public var serverZone: ServerZone = ServerZone.US

        /** The server url for Session Replay events capture */
        public var serverUrl: String? = null

        /**
         * Max bytes allowed to upload in a single request.
         * Default is `10000000`
         */
        public var bandwidthLimitBytes: Int? = null

        /** Max megabytes allowed to store in the storage queue.  Default is `100` */
        public var storageLimitMB: Int? = null

        /** Define how Session Replay sanitizes and masks captured data. */
        public var privacyConfig: PrivacyConfig = PrivacyConfig()

        /** Set custom library name and version to report when sending captured data.  Default is name and version of this module */
        public var library: String = LIBRARY + "/" + VERSION

        /** Define if Session Replay automatically starts or relies on the host to start the module.  Default is `true` */
        public var autoStart: Boolean = true

        /** Configuration for settings passed in via `recordLog` API */
        public var recordLogOptions: RecordLogOptions = RecordLogOptions()

        /** Flag to capture WebViews. Default is `false` */
        public var captureWebViews: Boolean = false

        public var uiChangeCallback: (() -> Unit)? = null
        
        public constructor()
        /**
         * Applies the caller's block to the fresh defaults, so unset fields keep their defaults.
         */
        public constructor(configure: Configuration.() -> Unit) {
            configure()
        }

        /**
         * Starts from a copy of another configuration, then applies the optional block on top.
         */
        public constructor(from: Configuration, configure: Configuration.() -> Unit = {}) :
                this(ConfigCopier(from, configure))
    }
}
