/*
 * Records an Android app's screens as a stream of replay events and passes them to an upload
 * pipeline. Pre-draw, global-layout and touch listeners on every window's decor view call
 * submitSnapshot, which hands a capture action to a Debouncer. captureSnapshot then merges one
 * tree per visible window and passes it to a single background executor, where privacy masking is
 * applied and either a full snapshot or an attribute-level diff against the previous tree is
 * built. storeEventsForSession holds back gated event types until a full snapshot exists, and
 * writes the rest as WRITE commands; FLUSH commands trigger uploads. Session id, device id,
 * opt-out, remote config, sampling and memory pressure all feed shouldRecord, and a session or
 * device change resets state so the next stored snapshot is full.
 */
package com.amplitude.android.sessionreplay

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.ViewTreeObserver.OnPreDrawListener
import android.view.Window
import android.view.WindowManager
import com.amplitude.AddedNode
import com.amplitude.AttributeMutation
import com.amplitude.BandwidthThrottler
import com.amplitude.ConsoleLogPayload
import com.amplitude.ConsolePluginData
import com.amplitude.ConsolePluginEvent
import com.amplitude.Debouncer
import com.amplitude.DebugDetector
import com.amplitude.DebugServer
import com.amplitude.DetectionResult
import com.amplitude.DeviceProfiler
import com.amplitude.DiagnosticsEvent
import com.amplitude.DiagnosticsPayload
import com.amplitude.ElementNode
import com.amplitude.EventType
import com.amplitude.FlutterViewManager
import com.amplitude.FullSnapshotEvent
import com.amplitude.HardwareInfo
import com.amplitude.IdGenerator
import com.amplitude.ImageResource
import com.amplitude.IncrementalSnapshotEvent
import com.amplitude.LogIdentifier
import com.amplitude.MemoryState
import com.amplitude.MetaEvent
import com.amplitude.MutationData
import com.amplitude.NoopDebugServer
import com.amplitude.Packer
import com.amplitude.PipelineCommand
import com.amplitude.PipelineCommandType
import com.amplitude.QualityProfile
import com.amplitude.RRMDiffHandler
import com.amplitude.RecordEvent
import com.amplitude.RemovedNode
import com.amplitude.ReplayNode
import com.amplitude.ReplayState
import com.amplitude.ReplayStorage
import com.amplitude.Sampler
import com.amplitude.SessionReplayDispatchers
import com.amplitude.SessionReplayLogger
import com.amplitude.SessionReplayServer
import com.amplitude.Snapshot
import com.amplitude.SnapshotProfiler
import com.amplitude.StyleTextNode
import com.amplitude.Transformer
import com.amplitude.TreeDiffer
import com.amplitude.UnmeteredConnectivityChecker
import com.amplitude.UnmeteredNetworkListener
import com.amplitude.UploadPipeline
import com.amplitude.ViewCache
import com.amplitude.ViewListeners
import com.amplitude.ViewNode
import com.amplitude.WebViewManager
import com.amplitude.android.sessionreplay.config.ConfigManager
import com.amplitude.android.sessionreplay.config.MaskLevel
import com.amplitude.android.sessionreplay.config.PrivacyConfig
import com.amplitude.android.sessionreplay.config.RecordLogLevel
import com.amplitude.android.sessionreplay.config.RecordLogOptions
import com.amplitude.android.sessionreplay.config.RemoteConfigServer
import com.amplitude.android.sessionreplay.config.RemotePrivacyConfig
import com.amplitude.android.sessionreplay.config.SamplingConfig
import com.amplitude.android.sessionreplay.config.SessionReplayConfig
import com.amplitude.android.sessionreplay.internal.InternalOptions
import com.amplitude.common.Logger
import com.amplitude.common.Logger.LogMode
import com.amplitude.core.ServerZone
import com.amplitude.isViewVisible
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import curtains.Curtains
import curtains.OnRootViewsChangedListener
import curtains.OnTouchEventListener
import curtains.onDecorViewReady
import curtains.phoneWindow
import curtains.touchEventInterceptors
import curtains.windowAttachCount
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.CoroutineContext

/**
 * Constructing an instance runs bootstrap, which starts the upload pipeline and calls start() when
 * autoStart is true. optOut, sampleRate and enableRemoteConfig also seed the ConfigManager's
 * default config, and the remote config it fetches can later override sampling and mask level.
 */
internal open class SessionReplayInternal(
    val apiKey: String,
    val context: Context,
    deviceId: String?,
    sessionId: Long,
    optOut: Boolean = false,
    private val sampleRate: Number = 0.0,
    var logger: Logger? = LogcatLogger(),
    enableRemoteConfig: Boolean = true,
    var serverZone: ServerZone = ServerZone.US,
    private var serverUrl: String? = null,
    bandwidthLimitBytes: Int? = null,
    storageLimitMB: Int? = null,
    val internalOptions: InternalOptions = InternalOptions(),
    privacyConfig: PrivacyConfig = PrivacyConfig(),
    val library: String,
    private val autoStart: Boolean = true,
    val uiChangeCallback: (() -> Unit)? = null,
    val recordLogOptions: RecordLogOptions = RecordLogOptions(),
    private val captureWebViews: Boolean = false,
) : Application.ActivityLifecycleCallbacks, ComponentCallbacks2, CoroutineScope {
    /**
     * Written only by setDeviceId and setSessionAndDeviceId, and both of them reset the replay
     * session; while it is null, shouldRecord returns false and sessionReplayId is null.
     */
    var deviceId: String? = deviceId
        private set

    /**
     * Volatile because the background executor reads it in storeEventsForSession while callers
     * write it through setOptOut.
     */
    @Volatile
    var optOut: Boolean = optOut
        private set

    /**
     * Coroutines from start and stop run on the main thread. The SupervisorJob keeps one failed
     * child from cancelling the others, and shutdown's cancel() ends the whole scope, so
     * coroutines launched after that do not run.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main
    val sessionReplayDispatchers: SessionReplayDispatchers = SessionReplayDispatchers(this)
    /**
     * Falls back to 10,000,000 bytes when no limit is given.
     */
    private val bandwidthLimitBytes: Int = bandwidthLimitBytes ?: 10_000_000
    /**
     * The result is never below 90 MiB (94,371,840 bytes). The default of 100 MB gives
     * 100,000,000, which is larger than the floor; a limit of 50 MB gives 50,000,000, so the floor
     * of 94,371,840 is used instead.
     */
    var storageLimitBytes: Long = maxOf(90 * 1024 * 1024L, 1000 * 1000L * (storageLimitMB ?: 100))
    /**
     * Kept as a string so non-numeric ids are allowed; the sessionId property parses it back and
     * returns -1 when it is not a number.
     */
    var customSessionId: String = sessionId.toString()
        private set
    /**
     * Set only by checkMemory. While it is true, shouldRecord returns false; it is rechecked only
     * in onTrimMemory and when the session resets.
     */
    private var lowMemoryMode = false
    /**
     * Identifiers of images whose CSS has already been emitted since the last full snapshot.
     * fullSnapshot clears it so that every full snapshot carries all of its images again.
     */
    private var existingImageIdentifiers: MutableList<String> = mutableListOf()
    /**
     * Maps a node id to the attributes last stored for it. incrementalSnapshot diffs against this
     * map and replaces it only after it stores an event.
     */
    private val previousSnapshotAttributes = mutableMapOf<Int, Map<String, Any?>>()
    /**
     * Has the form "deviceId/customSessionId", or is null when there is no device id. It is
     * recomputed in bootstrap and on each session reset.
     */
    private var sessionReplayId: String? = getSessionReplayId()
    val sessionReplayLogger: SessionReplayLogger = SessionReplayLogger(logger)
    private val debouncer: Debouncer = Debouncer(this, sessionReplayLogger)

    @Volatile
    var privacyConfig: PrivacyConfig = privacyConfig
        private set

    /**
     * Starts with the privacy config passed to the constructor; applyPrivacyConfig later replaces
     * it with the resolved one and empties its cache.
     */
    private val viewCache: ViewCache =
        ViewCache(privacyConfig, sessionReplayLogger)
    /**
     * The manager asks for a new capture through the submitSnapshot callback.
     */
    val webViewManager: WebViewManager =
        WebViewManager({ submitSnapshot() }, this, context, sessionReplayLogger)

    /**
     * Both are assigned in attachNetworkListener during bootstrap, before start can use them.
     */
    private lateinit var unmeteredConnectivityChecker: UnmeteredConnectivityChecker
    private lateinit var unmeteredNetworkListener: UnmeteredNetworkListener

    /**
     * Runs one task at a time in the order tasks are submitted. Snapshot processing, diagnostics,
     * discards and privacy changes therefore never overlap, and the diff state above is touched
     * only from this thread.
     */
    val backgroundProcessor: ScheduledExecutorService by lazy {
        Executors.newSingleThreadScheduledExecutor()
    }

    /**
     * A device reaches MEDIUM by meeting every LOW_TIER minimum, and HIGH by also meeting every
     * HIGH_TIER minimum; otherwise it is LOW. An unknown CPU frequency passes both frequency
     * checks. For example, enough RAM and cores for HIGH but a frequency below the HIGH minimum
     * gives MEDIUM.
     */
    private val detectionResult =
        try {
            val info = DeviceProfiler.readDeviceInfo(context)
            val profile =
                when {
                    info.totalRamBytes >= DeviceProfiler.LOW_TIER.minRamBytes &&
                        info.cpuCoreCount >= DeviceProfiler.LOW_TIER.minCores &&
                        (info.cpuMaxFreqMHz == null || info.cpuMaxFreqMHz >= DeviceProfiler.LOW_TIER.minFreqMHz) -> {
                        if (info.totalRamBytes >= DeviceProfiler.HIGH_TIER.minRamBytes &&
                            info.cpuCoreCount >= DeviceProfiler.HIGH_TIER.minCores &&
                            (info.cpuMaxFreqMHz == null || info.cpuMaxFreqMHz >= DeviceProfiler.HIGH_TIER.minFreqMHz)
                        ) {
                            QualityProfile.HIGH
                        } else {
                            QualityProfile.MEDIUM
                        }
                    }
                    else -> QualityProfile.LOW
                }
            DetectionResult(profile, info)
        } catch (_: Exception) {
            // If reading device info throws, MEDIUM is used, with zeroed hardware figures.
            DetectionResult(QualityProfile.MEDIUM, HardwareInfo(0, 0, null, null))
        }
    private val qualityProfile: QualityProfile = detectionResult.profile

    private val hardwareInfo: HardwareInfo = detectionResult.hardwareInfo

    /**
     * Gets the starting mask level here; applyPrivacyConfig pushes later changes through
     * updateMaskLevel.
     */
    val flutterViewManager: FlutterViewManager =
        FlutterViewManager(
            { submitSnapshot() },
            this,
            sessionReplayLogger,
            this.privacyConfig.maskLevel,
            qualityProfile,
        )

    /**
     * serializeNulls writes null fields into the JSON instead of leaving them out; prettyGson
     * copies this setting and adds indentation for payload logging.
     */
    val gson: Gson = GsonBuilder().serializeNulls().create()
    val prettyGson: Gson = gson.newBuilder().setPrettyPrinting().create()

    val debugServer: DebugServer = NoopDebugServer()

    /**
     * Shared between the main thread, which attaches decor views, and the background executor,
     * which takes snapshots. Screen size and the full-snapshot flag are sometimes read or written
     * under its monitor.
     */
    val replayState = ReplayState()
    /**
     * The single source of dataBlockId for meta, snapshot, diagnostics and console events. It only
     * increases and is not reset when the session changes.
     */
    val snapshotSequence = AtomicLong()
    /**
     * Counts recordLog calls for the current session and device pair; it is reset when that pair
     * changes.
     */
    private val recordLogCount = AtomicInteger(0)

    @Volatile
    private var lastLogIdentifier: LogIdentifier? = null

    /**
     * Written only on the background executor in onConfigChangedHandler; when its mask level is
     * set, it overrides the local privacyConfig.
     */
    private var remotePrivacyConfig: RemotePrivacyConfig? = null

    /**
     * Null until remote config is delivered, and until then the local sample rate is used and
     * capture stays enabled.
     */
    @Volatile
    private var remoteSamplingConfig: SamplingConfig? = null

    /**
     * Builds one ViewNode tree per decor view; WebView content is included only when
     * captureWebViews is true.
     */
    private val snapshot =
        Snapshot(
            sessionReplayLogger,
            viewCache,
            webViewManager,
            flutterViewManager,
            captureWebViews,
        )

    private val packer: Packer = Packer()
    /**
     * Serializes events either with the Packer or as plain Gson JSON, depending on
     * internalOptions.pack.
     */
    val packFn: (RecordEvent) -> String =
        if (internalOptions.pack) {
            packer::pack
        } else {
            ::eventToJson
        }
    /**
     * Replaced with a sampler built on the resolved rate each time remote config changes.
     */
    var sampler: Sampler = Sampler(this.sampleRate)

    val storage: ReplayStorage = ReplayStorage(this, context, sessionReplayLogger)
    /**
     * Bytes are counted against bandwidthLimitBytes over the shared storage. Its isMetered flag
     * follows the network listener, which is set up in attachNetworkListener.
     */
    val bandwidthThrottler: BandwidthThrottler = BandwidthThrottler(this.bandwidthLimitBytes, storage, sessionReplayLogger)
    private val transformer = Transformer()
    /**
     * Consumes commandChannel (WRITE, FLUSH and DISCARD) and uploadChannel. Counters from it feed
     * the diagnostics snapshot.
     */
    private val uploadPipeline: UploadPipeline =
        UploadPipeline(this, storage, sessionReplayDispatchers, sessionReplayLogger, bandwidthThrottler)
    val sessionReplayServer: SessionReplayServer = SessionReplayServer(sessionReplayLogger)

    private val remoteConfigServer: RemoteConfigServer = RemoteConfigServer(this.serverZone, sessionReplayLogger)
    /**
     * The default config enables capture at the local sample rate and leaves privacy unset, so the
     * local mask level applies until remote config says otherwise.
     */
    private val configManager =
        ConfigManager(
            apiKey = this.apiKey,
            optOut = this.optOut,
            enableRemoteConfig = enableRemoteConfig,
            defaultSessionReplayConfig =
                SessionReplayConfig(
                    privacyConfig = null,
                    samplingConfig = SamplingConfig(captureEnabled = true, sampleRate = this.sampleRate.toDouble()),
                ),
            sessionReplayServer = remoteConfigServer,
            storage = storage,
            dispatchers = sessionReplayDispatchers,
            sessionReplayLogger = sessionReplayLogger,
        )

    /**
     * Held weakly so this object does not keep the Application alive. The cast throws
     * ClassCastException if the application context is not an Application.
     */
    private val application = WeakReference(context.applicationContext as Application)
    /**
     * Curtains calls this for every root view added to or removed from the window manager.
     */
    private val onRootViewsChangedListener =
        OnRootViewsChangedListener { view, added ->
            if (added) {
                rootViewAdded(view)
            } else {
                rootViewRemoved(view)
            }
        }

    /**
     * Resolved lazily the first time screen dimensions are needed.
     */
    private val windowManager: WindowManager by lazy {
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }
    /**
     * The mutex orders start and stop against each other, and the atomic flag records the outcome
     * for readers that do not take the lock, such as shouldRecord.
     */
    val startMutex = Mutex()
    val isStarted = AtomicBoolean(false)
    /**
     * Makes sure only one diagnostics event is sent per replay session; resetSessionReplaySession
     * clears it.
     */
    private val diagnosticsSent = AtomicBoolean(false)

    /**
     * Placed after every property initializer, so bootstrap sees the config manager, storage and
     * pipeline already built.
     */
    init {
        bootstrap()
    }

    /**
     * Runs on the main thread right away when already on it, because it registers view and window
     * listeners.
     */
    fun start() {
        launch(Dispatchers.Main.immediate) {
            startMutex.withLock {
                // getAndSet turns a repeated start into a no-op, so listeners are never attached
                // twice.
                if (isStarted.getAndSet(true)) {
                    return@launch
                }
                attachAllListeners()
                // Requests a first capture so recording begins without waiting for a redraw.
                submitSnapshot()
            }
        }
    }

    /**
     * Mirrors start: only the call that flips isStarted from true to false detaches the listeners.
     */
    fun stop() {
        launch(Dispatchers.Main.immediate) {
            startMutex.withLock {
                if (!isStarted.getAndSet(false)) {
                    return@launch
                }
                detachAllListeners()
            }
        }
    }

    /**
     * Runs directly on the calling thread, without startMutex, and leaves isStarted unchanged;
     * channels, cache and coroutine scope are torn down here.
     */
    fun shutdown() {
        sessionReplayLogger.logger?.debug("shutdown")
        detachAllListeners()
        uploadPipeline.uploadChannel.cancel()
        uploadPipeline.commandChannel.cancel()
        uploadPipeline.isRunning = false
        viewCache.clear()
        cancel()
    }

    /**
     * Does nothing when the id is unchanged. Otherwise the replay session is reset, so the new
     * device gets a new replay id and a new full snapshot.
     */
    fun setDeviceId(deviceId: String?) {
        if (deviceId == this.deviceId) {
            return
        }
        this.deviceId = deviceId
        // Without a device id nothing may be recorded, so the full-snapshot flag is cleared and a
        // DISCARD command is sent to the pipeline.
        if (deviceId == null) {
            backgroundProcessor.submit {
                discardQueuedReplay()
            }
        }
        resetSessionReplaySession()
    }

    /**
     * Reads -1 when the custom id is not a number. Writing it goes through setCustomSessionId, so
     * an unchanged value causes no reset.
     */
    var sessionId: Long
        get() = customSessionId.toLongOrNull() ?: -1L
        set(value) {
            setCustomSessionId(value.toString())
        }

    /**
     * Resets the replay session only when the id differs from the current one; passing the same id
     * returns early.
     */
    fun setCustomSessionId(customSessionId: String) {
        val validCustomSessionId =
            if (customSessionId == this.customSessionId) {
                null
            } else {
                customSessionId
            } ?: return
        this.customSessionId = validCustomSessionId
        resetSessionReplaySession()
    }

    /**
     * A null argument means "keep the current value", so this method cannot clear the device id.
     * Both values are applied before one shared reset, so changing both resets only once.
     */
    fun setSessionAndDeviceId(
        sessionId: Long? = null,
        deviceId: String? = null,
    ) {
        val validCustomSessionId =
            sessionId?.toString()?.let {
                if (it == customSessionId) {
                    null
                } else {
                    it
                }
            }
        if (validCustomSessionId != null) {
            this.customSessionId = validCustomSessionId
        }

        val validDeviceId =
            deviceId?.let {
                if (it == this.deviceId) {
                    null
                } else {
                    it
                }
            }
        if (validDeviceId != null) {
            this.deviceId = validDeviceId
        }

        // Neither value changed, so no reset is needed.
        if (validCustomSessionId == null && validDeviceId == null) return
        resetSessionReplaySession()
    }

    /**
     * Opting out discards queued data on the background executor; opting back in requests a
     * capture only if recording has been started.
     */
    fun setOptOut(optOut: Boolean) {
        if (this.optOut == optOut) {
            return
        }
        this.optOut = optOut
        if (optOut) {
            backgroundProcessor.submit { discardQueuedReplay() }
        } else if (isStarted.get()) {
            submitSnapshot()
        }
    }

    /**
     * The local config is stored at once, but the effective level is resolved on the background
     * executor, where a remote mask level still wins over it.
     */
    fun setPrivacyConfig(newConfig: PrivacyConfig) {
        privacyConfig = newConfig
        backgroundProcessor.submit {
            if (remotePrivacyConfig?.maskLevel != null) {
                sessionReplayLogger.logger?.warn("[SessionReplay] RemoteConfig masking level is taking precedence.")
            }
            applyPrivacyConfig(getResolvedPrivacyConfig())
        }
    }

    /**
     * When set, getServerUrl returns this value for every zone.
     */
    fun setServerUrl(serverUrl: String) {
        this.serverUrl = serverUrl
    }

    /**
     * Does nothing while opted out or when remote config disables capture; otherwise a FLUSH
     * command is queued from the background executor.
     */
    fun flush() {
        if (this.optOut || !getResolvedCaptureEnabled()) {
            return
        }
        backgroundProcessor.submit {
            uploadReplayEvents()
        }
    }

    /**
     * Holds the replay id only when shouldRecord passes and a device id exists; otherwise the map
     * is empty. Callers attach it to their analytics events.
     */
    val sessionReplayProperties: Map<String, Any?>
        get() {
            val sessionReplayProperties = mutableMapOf<String, Any?>()
            val currentSessionReplayId = sessionReplayId

            if (shouldRecord() && currentSessionReplayId != null) {
                sessionReplayProperties[AMPLITUDE_SR_ID] = "$currentSessionReplayId"
            }
            return sessionReplayProperties
        }

    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?,
    ) {}

    override fun onActivityStarted(activity: Activity) {}

    /**
     * A resumed activity may show different WebView or Flutter content, so both managers refresh.
     */
    override fun onActivityResumed(activity: Activity) {
        flutterViewManager.refresh()
        webViewManager.refresh()
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle,
    ) {}

    override fun onActivityDestroyed(activity: Activity) {}

    /**
     * Refreshes the embedded-view managers only when the screen size differs from the one in the
     * last full snapshot, or when no full snapshot has set it yet.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val current = getScreenDimensions()
        val previous =
            synchronized(replayState) {
                replayState.screenSize
            }
        if (previous != null && previous.x == current.x && previous.y == current.y) return
        flutterViewManager.refresh()
        webViewManager.refresh()
    }

    override fun onLowMemory() {}

    /**
     * Reacts only at TRIM_MEMORY_RUNNING_CRITICAL or above, and only when not already in
     * low-memory mode. If the system confirms low memory, recording pauses and the view cache is
     * emptied on the background executor.
     */
    override fun onTrimMemory(level: Int) {
        if (lowMemoryMode || level < ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) return
        checkMemory()
        if (lowMemoryMode) {
            sessionReplayLogger.info { "Low memory detected, pausing session replay" }
            backgroundProcessor.submit {
                viewCache.cache.evictAll()
            }
        }
    }

    /**
     * Writes one line per view, indented with "|  " per level; a TextView two levels down appears
     * as "|  |  - TextView (id: ..., visible: true)".
     */
    fun logViewHierarchy(rootView: View) {
        fun traverseViewHierarchy(
            view: View,
            depth: Int = 0,
        ): String {
            val indent = "|  ".repeat(depth)
            val className = view::class.java.simpleName
            val viewId = view.id
            val visibility = view.visibility == View.VISIBLE
            val currentLog = "$indent- $className (id: $viewId, visible: $visibility)"
            val childLogs =
                if (view is ViewGroup) {
                    (0 until view.childCount).joinToString("\n") { index ->
                        val childView = view.getChildAt(index)
                        traverseViewHierarchy(childView, depth + 1)
                    }
                } else {
                    ""
                }

            return if (childLogs.isNotEmpty()) "$currentLog\n$childLogs" else currentLog
        }

        val logMessage = traverseViewHierarchy(rootView)
        sessionReplayLogger.debug { logMessage }
    }

    /**
     * The root has no prefix, its children get "|-- ", and each deeper level adds "|  " before
     * that; a node at depth 2 starts "|  |-- - ".
     */
    fun logRRMobileViewNodeHierarchy(rootNode: ViewNode) {
        fun traverseNode(
            node: ViewNode,
            depth: Int = 0,
        ): String {
            val indent = if (depth > 0) "|  ".repeat(depth - 1) + "|-- " else ""
            val className = node.className
            val viewId = node.viewId
            val width = node.width
            val height = node.height
            val currentLog = "$indent- $className (id: $viewId, width: $width, height: $height)"
            val childLogs =
                node.children.joinToString("\n") {
                    traverseNode(it, depth + 1)
                }

            return if (childLogs.isNotEmpty()) "$currentLog\n$childLogs" else currentLog
        }

        val logMessage = traverseNode(rootNode)
        sessionReplayLogger.debug { logMessage }
    }

    /**
     * Used as packFn when packing is off, and for debug logging of meta events.
     */
    fun eventToJson(event: RecordEvent): String {
        return gson.toJson(event)
    }

    /**
     * Order matters: the replay id and network listener must exist before start() can use them,
     * remote config is requested early, old storage is cleaned, and anything queued from earlier
     * runs is flushed before the pipeline starts and, if autoStart is set, recording begins.
     */
    private fun bootstrap() {
        sessionReplayId = getSessionReplayId()
        attachNetworkListener()
        configManager.fetchRemoteConfig(context, library, ::onConfigChangedHandler)
        storageCleanup()
        sessionReplayDispatchers.dispatch {
            uploadReplayEvents()
        }
        uploadPipeline.start()
        if (autoStart) {
            start()
        }
    }

    /**
     * Runs once, 1000 ms after it is scheduled on the background executor. It is skipped if
     * recording stopped in the meantime, and any error is logged instead of thrown.
     */
    private fun logDiagnosticsSnapshot() {
        backgroundProcessor.schedule({
            try {
                if (!shouldRecord()) return@schedule
                val snapshot = createDiagnosticsSnapshot()
                val recordEvent = DiagnosticsPayload(snapshot)
                val timestamp = System.currentTimeMillis()
                val eventId = snapshotSequence.incrementAndGet()
                storeEventsForSession(
                    listOf(
                        DiagnosticsEvent(
                            timestamp = timestamp,
                            dataBlockId = eventId,
                            event = recordEvent,
                        ),
                    ),
                )
            } catch (e: Throwable) {
                sessionReplayLogger.error(e) { "Failed to record diagnostics: ${e.message}" }
            }
        }, 1000, TimeUnit.MILLISECONDS)
    }

    /**
     * Collects config, hardware, storage, memory and upload counters into one StateSnapshot;
     * storage.events is read for each store, so its cost grows with the number of stores.
     */
    private fun createDiagnosticsSnapshot(): Diagnostics.StateSnapshot {
        val rt = Runtime.getRuntime()
        val maxMem = rt.maxMemory()
        // Free memory is headroom up to the heap limit: maximum minus used, where used is total
        // minus free.
        val freeMem = rt.maxMemory() - (rt.totalMemory() - rt.freeMemory())

        val rrwebUsed = storage.usedBytes()
        // Example: 45,000,000 bytes used of a 100,000,000-byte limit gives 45.0; a non-positive
        // limit gives 0.0 instead of dividing by zero.
        val usagePercent = if (storageLimitBytes > 0) (rrwebUsed.toDouble() / storageLimitBytes.toDouble()) * 100.0 else 0.0

        val resolvedSampleRate = getResolvedSampleRate()
        val maskLevel = viewCache.privacyConfig.maskLevel?.name ?: "unknown"
        val isLowMemory = lowMemoryMode

        val diskLimit = storageLimitBytes
        val bandwidthLimit = bandwidthThrottler.limitBytes

        val diagConfig =
            Diagnostics.DiagnosticsConfig(
                sampleRate = resolvedSampleRate,
                maskLevel = maskLevel,
                lowMemoryMode = isLowMemory,
                diskLimit = diskLimit,
                bandwidthLimit = bandwidthLimit,
            )

        val sessionId = customSessionId
        val sdkVersionNumber = Build.VERSION.SDK_INT

        val debug = DebugDetector.isDebugBuild
        val tier = qualityProfile.name
        val totalRam = hardwareInfo.totalRamBytes
        val cores = hardwareInfo.cpuCoreCount
        val freqMHz = hardwareInfo.cpuMaxFreqMHz
        val classMB = hardwareInfo.memoryClassMB
        val mfr = Build.MANUFACTURER

        var storedEventCount = 0L
        // Sums the event counts of every store; a store with no events list counts as 0.
        val allStoreIds = storage.storeIds()
        for (id in allStoreIds) {
            storedEventCount += storage.events(id)?.size?.toLong() ?: 0L
        }

        // A timestamp of 0 means no upload has happened yet and is reported as null.
        val firstUploadTimestamp = uploadPipeline.firstUploadTimestamp.get().takeIf { it > 0L }
        val uploadSuccessCount = uploadPipeline.successfulUploads.get()
        val uploadFailureCount = uploadPipeline.failedUploads.get()

        val snapshot =
            Diagnostics.StateSnapshot(
                sessionId = sessionId,
                library = library,
                sdkVersionNumber = sdkVersionNumber,
                isDebugMode = debug,
                qualityProfile = tier,
                totalRamBytes = totalRam,
                cpuCores = cores,
                cpuMaxFreqMHz = freqMHz,
                memoryClassMB = classMB,
                manufacturer = mfr,
                config = diagConfig,
                storageUsedBytes = rrwebUsed,
                storageUsagePercent = usagePercent,
                runtimeMaxMemory = maxMem,
                runtimeFreeMemory = freeMem,
                storedEventCount = storedEventCount,
                firstUploadTimestamp = firstUploadTimestamp,
                successfulUploads = uploadSuccessCount,
                failedUploads = uploadFailureCount,
                lastError = Diagnostics.lastError,
                bandwidthCompressionEnabled = bandwidthThrottler.isThrottling(),
                bandwidthCurrentWindowBytes = bandwidthThrottler.currentWindowBytes,
            )

        return snapshot
    }

    /**
     * The root-view listener is registered before the existing roots are walked, so windows added
     * later are also picked up. If the Application has been collected, the activity and component
     * callbacks are skipped. CancellationException is rethrown so coroutine cancellation still
     * works; other errors are tracked and logged.
     */
    fun attachAllListeners() {
        try {
            startNetworkListener()
            Curtains.onRootViewsChangedListeners += onRootViewsChangedListener
            val rootViews = Curtains.rootViews
            for (rootView in rootViews) {
                rootViewAdded(rootView)
            }
            val app = application.get() ?: return
            app.registerActivityLifecycleCallbacks(this)
            val currentApp = application.get()
            currentApp?.registerComponentCallbacks(this)
        } catch (e: Throwable) {
            if (e is CancellationException) {
                throw e
            }
            Diagnostics.trackError(e, "startup")
            sessionReplayLogger.warn { "Failed to attach session replay listeners: ${e.message}" }
        }
    }

    /**
     * Undoes attachAllListeners: network listener, root-view listener, every decor view attached
     * so far, then the component and activity callbacks.
     */
    fun detachAllListeners() {
        try {
            stopNetworkListener()
            Curtains.onRootViewsChangedListeners -= onRootViewsChangedListener
            for (view in replayState.decorViews) {
                replayState.detach(view)
            }
            val app = application.get()
            app?.unregisterComponentCallbacks(this)
            val currentApp = application.get() ?: return
            currentApp.unregisterActivityLifecycleCallbacks(this)
        } catch (e: Throwable) {
            if (e is CancellationException) {
                throw e
            }
            Diagnostics.trackError(e, "detach all listeners")
        }
    }

    /**
     * Precedence is remote mask level, then local mask level, then MEDIUM. For example, a remote
     * level of null with a local level of LIGHT gives LIGHT.
     */
    private fun getResolvedPrivacyConfig(): PrivacyConfig {
        val resolved =
            remotePrivacyConfig?.maskLevel
                ?: privacyConfig.maskLevel
                ?: MaskLevel.MEDIUM
        return PrivacyConfig(resolved)
    }

    /**
     * The remote rate wins when remote config has delivered one; otherwise the constructor's
     * sampleRate is used.
     */
    fun getResolvedSampleRate(): Double =
        remoteSamplingConfig?.sampleRate ?: this.sampleRate.toDouble()

    /**
     * Defaults to true until remote config says otherwise.
     */
    fun getResolvedCaptureEnabled(): Boolean =
        remoteSamplingConfig?.captureEnabled ?: true

    /**
     * Clearing the flag makes the next stored snapshot a full one, and DISCARD tells the pipeline
     * to drop what it holds.
     */
    private fun discardQueuedReplay() {
        synchronized(replayState) { replayState.hasFullSnapshot = false }
        uploadPipeline.commandChannel.trySend(
            PipelineCommand(PipelineCommandType.DISCARD, payload = null),
        )
    }

    /**
     * Does nothing when the mask level is unchanged. Otherwise the view cache is emptied, because
     * cached entries were masked at the old level, and a fresh capture is requested.
     */
    private fun applyPrivacyConfig(config: PrivacyConfig) {
        if (config.maskLevel == viewCache.privacyConfig.maskLevel) return
        viewCache.privacyConfig = config
        viewCache.cache.evictAll()
        flutterViewManager.updateMaskLevel(config.maskLevel)
        submitSnapshot()
    }

    /**
     * Called on every session or device change: low-memory mode may lift, embedded views are
     * reset, config and storage are refreshed, the replay id is rebuilt, queued data is flushed,
     * and a new capture starts if recording is on.
     */
    private fun resetSessionReplaySession() {
        diagnosticsSent.set(false)
        if (lowMemoryMode) {
            checkMemory()
            if (!lowMemoryMode) sessionReplayLogger.info { "Memory recovered, resuming session replay" }
        }
        webViewManager.reset()
        flutterViewManager.reset()
        configManager.fetchRemoteConfig(context, library, ::onConfigChangedHandler)
        storageCleanup()
        sessionReplayId = getSessionReplayId()
        // Events of the new session are gated until its first full snapshot is stored.
        synchronized(replayState) {
            replayState.hasFullSnapshot = false
        }
        sessionReplayDispatchers.dispatch {
            uploadReplayEvents()
        }
        // Before start() there are no listeners to capture with, so the rest of the reset waits
        // for start.
        if (!isStarted.get()) return
        if (shouldRecord()) submitSnapshot()
    }

    /**
     * With device "d1" and session "42", the id is "d1/42".
     */
    private fun getSessionReplayId(): String? {
        return deviceId?.let { "$it/$customSessionId" }
    }

    /**
     * Returning true lets the pending draw go ahead; the listener only uses the draw as a signal
     * to capture.
     */
    private fun onViewUpdatedHandler(): Boolean {
        submitSnapshot()
        return true
    }

    /**
     * Root views without a phone Window are skipped. A root that has never been attached waits for
     * its decor view to be ready; an attached root uses its existing decor view if there is one.
     */
    private fun rootViewAdded(rootView: View) {
        val window = rootView.phoneWindow ?: return
        if (rootView.windowAttachCount == 0) {
            window.onDecorViewReady { decorView ->
                attachToView(decorView, window)
            }
        } else {
            val decorView = window.peekDecorView() ?: return
            attachToView(decorView, window)
        }
    }

    /**
     * Root views without a window or decor view were never attached, so there is nothing to
     * detach.
     */
    private fun rootViewRemoved(rootView: View) {
        val window = rootView.phoneWindow ?: return
        val decorView = window.peekDecorView() ?: return
        detachFromView(decorView)
    }

    /**
     * Sets the throttler's metered state once now, then keeps it current through the listener's
     * callback; the listener only begins reporting when startNetworkListener runs.
     */
    private fun attachNetworkListener() {
        val connectivityChecker = UnmeteredConnectivityChecker(context, sessionReplayLogger)
        unmeteredConnectivityChecker = connectivityChecker
        bandwidthThrottler.isMetered = !connectivityChecker.isUnmetered()

        val listener = UnmeteredNetworkListener(context, sessionReplayLogger)
        unmeteredNetworkListener = listener
        listener.callback = { isUnmetered -> bandwidthThrottler.isMetered = !isUnmetered }
    }

    private fun startNetworkListener() {
        unmeteredNetworkListener.start()
    }

    /**
     * Guards against being called before bootstrap has assigned the listener.
     */
    private fun stopNetworkListener() {
        if (::unmeteredNetworkListener.isInitialized) {
            unmeteredNetworkListener.stop()
        }
    }

    /**
     * Keeps one ViewListeners per decor view in replayState so detach can find them later. A
     * second attach for the same view registers nothing new, so listeners never pile up.
     */
    fun attachToView(
        decorView: View,
        window: Window,
    ) {
        sessionReplayLogger.debug { "Attaching to view $decorView" }
        val preDrawListener = OnPreDrawListener { onViewUpdatedHandler() }
        val globalLayoutListener = OnGlobalLayoutListener { onViewUpdatedHandler() }
        val onTouchEventListener = getOnTouchEventListener()
        val delegate =
            ViewListeners(
                preDrawListener,
                globalLayoutListener,
                onTouchEventListener,
                window,
            )
        if (!replayState.decorViews.contains(decorView)) {
            replayState.decorViews.add(decorView)
        }
        if (!replayState.viewListeners.containsKey(decorView)) {
            replayState.viewListeners[decorView] = delegate
            decorView.viewTreeObserver.addOnPreDrawListener(preDrawListener)
            decorView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
            window.touchEventInterceptors += onTouchEventListener
        }
    }

    private fun detachFromView(decorView: View) {
        sessionReplayLogger.debug { "Detaching from view $decorView" }
        replayState.detach(decorView)
    }

    private fun getOnTouchEventListener(): OnTouchEventListener =
        OnTouchEventListener { submitSnapshot() }

    /**
     * Only hands a capture action to the debouncer's channel. If trySend fails, the request is
     * dropped and the next view change asks again.
     */
    fun submitSnapshot() {
        val action: () -> Unit = { captureSnapshot() }
        debouncer.channel.trySend(action)
    }

    /**
     * On API 30 and later this uses the current window bounds; older releases use the display's
     * real size.
     */
    private fun getScreenDimensions(): Point {
        val size = Point()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val currentBounds = windowManager.currentWindowMetrics.bounds
            size.x = currentBounds.width()
            size.y = currentBounds.height()
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getRealSize(size)
        }
        return size
    }

    /**
     * Snapshots only visible decor views. If any window fails, nothing is stored and another
     * capture is requested, so a partial screen is never recorded.
     */
    fun captureSnapshot() {
        if (!shouldRecord()) return
        val start = System.currentTimeMillis()
        val size = getScreenDimensions()
        val windows = replayState.decorViews.filter { isViewVisible(it) }
        val snapshots =
            windows.map {
                snapshot.create(it)
            }

        val failure = snapshots.firstOrNull { it.isFailure }
        if (failure != null) {
            val latency = System.currentTimeMillis() - start
            sessionReplayLogger.warn { "Snapshot failed after ${latency}ms: ${failure.exceptionOrNull()?.message}" }
            submitSnapshot()
            return
        }

        // Every window snapshot becomes a child of one synthetic root sized to the screen.
        val rootId = ElementNode.rootId()
        val children =
            snapshots.mapNotNull {
                it.getOrNull()
            }
        for (child in children) {
            child.parentId = rootId
        }
        // Synthetic root that holds the snapshots of all visible windows.
        val rootNode =
            ViewNode(
                rootId,
                SR_ROOT,
                false,
                null,
                0,
                0,
                0f,
                size.x,
                size.y,
                0,
                0,
                null,
                null,
                children.toMutableList(),
                false,
                null,
                0f,
                0f,
            )
        // Capture-time totals are collected only when the profiler's logger has debug enabled.
        val latency = System.currentTimeMillis() - start
        if (SnapshotProfiler.logger?.isEnabled(LogMode.DEBUG) == true) {
            SnapshotProfiler.totalCaptureMs += latency.toFloat()
            SnapshotProfiler.captureCount++
        }
        sessionReplayLogger.debug { "Snapshot captured in ${latency}ms" }

        // Diffing and storing run on the background executor so the caller is not held up; the
        // capture start time travels with the tree as its timestamp.
        backgroundProcessor.submit {
            try {
                processSnapshot(rootNode, start, size)
            } catch (e: Throwable) {
                Diagnostics.trackError(e, "submitSnapshot")
                sessionReplayLogger.error(e) { "Failed to process snapshot: ${e.message}" }
            }
        }
    }

    /**
     * Runs on the background executor. It decides between a full and an incremental snapshot and
     * records the tree as the baseline for the next diff.
     */
    private fun processSnapshot(
        viewNodeTree: ViewNode,
        timestamp: Long,
        size: Point,
    ) {
        val snapshotLatency = System.currentTimeMillis() - timestamp
        sessionReplayLogger.debug { "Processing snapshot taken ${snapshotLatency}ms ago" }
        // A tree captured more than 500 ms before processing begins is dropped, because newer
        // captures are expected to follow.
        if (snapshotLatency > 500) {
            sessionReplayLogger.debug { "Dropping stale snapshot taken ${snapshotLatency}ms ago" }
            return
        }

        postProcessSnapshot(viewNodeTree)

        if (SnapshotProfiler.logger?.isEnabled(LogMode.DEBUG) == true) {
            SnapshotProfiler.record(viewNodeTree)
            SnapshotProfiler.processCount++
            if (SnapshotProfiler.processCount % 50 == 0) {
                val top5 =
                    SnapshotProfiler.stats.values
                        .sortedByDescending { it.totalTime }
                        .take(5)
                SnapshotProfiler.logger?.debug { "Slowest view types:" }
                for (entry in top5) {
                    val avg = entry.totalTime / entry.count
                    SnapshotProfiler.logger?.debug { "$entry: average ${avg}ms" }
                }
            }
        }

        // A full snapshot is needed when there is no earlier tree, when the session has no stored
        // full snapshot yet, or when the screen size changed; Point compares x and y.
        if (replayState.lastViewNodeTree == null || !replayState.hasFullSnapshot || replayState.screenSize != size) {
            fullSnapshot(
                viewNodeTree,
                size,
                timestamp,
            )
        } else {
            incrementalSnapshot(viewNodeTree, timestamp)
        }
        // Updated after both kinds of snapshot, so the next diff starts from this tree.
        replayState.lastViewNodeTree = viewNodeTree
    }

    /**
     * Applies masking to each node, depth-first, before anything is serialized.
     */
    private fun postProcessSnapshot(viewNodeTree: ViewNode) {
        viewNodeTree.applyPrivacy(viewCache, sessionReplayLogger)
        for (child in viewNodeTree.children) {
            postProcessSnapshot(child)
        }
    }

    /**
     * Emits a meta event with the screen size, then the full tree. The meta event takes the next
     * data block id and the full snapshot takes the one after it.
     */
    @Suppress("SpreadOperator")
    private fun fullSnapshot(
        viewNodeTree: ViewNode,
        size: Point,
        timestamp: Long,
    ) {
        var root: ReplayNode = viewNodeTree
        sessionReplayLogger.debug { "Taking full snapshot" }
        val metaEvent =
            MetaEvent(
                width = size.x,
                height = size.y,
                timestamp = timestamp,
                href = "android://${context.packageName}",
                dataBlockId = snapshotSequence.incrementAndGet(),
            )
        sessionReplayLogger.debug { "Meta event: ${eventToJson(metaEvent)}" }

        // A full snapshot starts a fresh baseline: every image is emitted again and the transform
        // rebuilds the attribute map.
        existingImageIdentifiers.clear()
        previousSnapshotAttributes.clear()

        val imageNodes = mutableListOf<ImageResource>()
        val viewStyles = transformer.transform(viewNodeTree, imageNodes, true, previousSnapshotAttributes)

        // Each image identifier yields CSS only once, even if several nodes share it.
        val imageStyleElements =
            imageNodes.mapNotNull { imageNode ->
                return@mapNotNull if (!existingImageIdentifiers.contains(
                        imageNode.identifier,
                    )
                ) {
                    existingImageIdentifiers.add(imageNode.identifier)
                    transformer.imageCss(imageNode.data, imageNode.identifier)
                } else {
                    null
                }
            }
        val imagesCombined = imageStyleElements.joinToString("\n")

        // With transform on, the tree is wrapped in html, head and body, and the image CSS goes in
        // a style element in head.
        if (internalOptions.transform) {
            val cssEvent = StyleTextNode(imagesCombined, IdGenerator.counter.incrementAndGet())
            // Its id is fixed at 1 because incrementalSnapshot adds later image CSS under parent
            // id 1.
            val styleElem =
                ElementNode(
                    elementId = 1,
                    nodeName = "style",
                    children = listOf(cssEvent),
                )
            val head =
                ElementNode(
                    elementId = IdGenerator.counter.incrementAndGet(),
                    nodeName = "head",
                    children = listOf(styleElem),
                )
            val body =
                ElementNode(
                    elementId = ElementNode.bodyId(),
                    nodeName = "body",
                    children = listOf(viewStyles),
                )
            val html =
                ElementNode(
                    elementId = IdGenerator.counter.incrementAndGet(),
                    nodeName = "html",
                    children = listOf(head, body),
                )
            root = html
        }

        val createFullSnapshotEvent =
            FullSnapshotEvent(
                data = root,
                timestamp = timestamp,
                dataBlockId = snapshotSequence.incrementAndGet(),
                snapshotDataBlockId = IdGenerator.counter.incrementAndGet(),
            )
        val logger = this.logger
        if (internalOptions.logPayloads && internalOptions.pack && logger != null) {
            logger.debug(prettyGson.toJson(createFullSnapshotEvent))
        }

        // Storing, recording the screen size and claiming the diagnostics slot happen together
        // under the replayState lock, so onConfigurationChanged sees a size that matches what was
        // stored.
        val sendDiagnostics =
            synchronized(replayState) {
                storeEventsForSession(
                    listOf(
                        metaEvent,
                        createFullSnapshotEvent,
                    ),
                )
                replayState.screenSize = size
                diagnosticsSent.compareAndSet(false, true)
            }
        // Only the first full snapshot of a session schedules diagnostics.
        if (sendDiagnostics) {
            logDiagnosticsSnapshot()
        }
    }

    /**
     * Diffs the new tree against the previous one and stores one event holding node additions,
     * removals, attribute changes and new image CSS. It returns early without storing, and without
     * changing the attribute baseline, when nothing changed.
     */
    private fun incrementalSnapshot(
        viewNodeTree: ViewNode,
        timestamp: Long,
    ) {
        val oldViewNodeTree = replayState.lastViewNodeTree ?: return
        val oldHierarchy = listOf(oldViewNodeTree)
        val images = mutableListOf<ImageResource>()
        // A working copy, so the baseline is replaced only after an event has been stored.
        val nextAttributes = previousSnapshotAttributes.toMutableMap()

        sessionReplayLogger.debug { "Taking incremental snapshot" }
        val diffHandler = RRMDiffHandler()
        TreeDiffer.diff(oldHierarchy, listOf(viewNodeTree), diffHandler)
        val adds = diffHandler.additions
        val removes = diffHandler.removals
        val muts = diffHandler.mutations

        if (adds.isEmpty() && removes.isEmpty() && muts.isEmpty()) {
            sessionReplayLogger.debug { "No changes in view hierarchy" }
            return
        }

        val additions = mutableListOf<AddedNode>()
        // Added nodes are transformed, or kept as-is with their attributes recorded; a node
        // without a parent is placed under the body.
        for (p in adds) {
            val n: ReplayNode =
                if (internalOptions.transform) {
                    transformer.transform(p, images, false, nextAttributes)
                } else {
                    val i = p.id
                    nextAttributes[i] = transformer.attributes(p, images)
                    p
                }
            val parentId = p.parentId ?: ElementNode.bodyId()
            val addition = AddedNode(n, parentId, p.previousId)
            additions.add(addition)
        }

        // Removed nodes also leave the attribute baseline.
        val removals =
            removes.map {
                nextAttributes.remove(it.id)
                RemovedNode(it.id, it.parentId)
            }
        // Only changed attributes are sent, and keys that disappeared are sent as null. Old {a=1,
        // b=2} and new {a=1, c=3} give {c=3, b=null}; with no baseline entry, the old node's
        // attributes are computed instead.
        val updates: List<AttributeMutation> =
            muts.mapNotNull { (mutation, child) ->
                val oldAttrs = previousSnapshotAttributes[child.id] ?: transformer.attributes(mutation, ArrayList())
                val newAttrs = transformer.attributes(child, images)
                val attrs = newAttrs.filter { (key, value) -> oldAttrs[key] != value }
                val removedAttrs =
                    oldAttrs.filter { (_, value) -> value != null }.minus(newAttrs.keys)
                val removedKeys = removedAttrs.mapValues { null }
                val finalAttributes = attrs + removedKeys
                nextAttributes[child.id] = newAttrs

                val muted: AttributeMutation? =
                    if (finalAttributes.isEmpty()) {
                        null
                    } else {
                        AttributeMutation(id = child.id, attributes = finalAttributes)
                    }
                muted
            }

        // Images not seen since the last full snapshot get a CSS text node under parent 1, the
        // style element built in fullSnapshot.
        val imageAdditions =
            images.mapNotNull {
                val style: AddedNode? =
                    if (!existingImageIdentifiers.contains(it.identifier)) {
                        existingImageIdentifiers.add(it.identifier)
                        val dataBlock = IdGenerator.counter.incrementAndGet()
                        val css = transformer.imageCss(it.data, it.identifier)
                        val cssDataBlock = StyleTextNode(css = css, id = dataBlock)
                        AddedNode(
                            node = cssDataBlock,
                            parentId = 1,
                            previousId = null,
                        )
                    } else {
                        null
                    }
                style
            }

        // The diff can report changes that produce no visible mutation, for example when
        // attributes compare equal; in that case nothing is stored.
        if (additions.isEmpty() && removals.isEmpty() && updates.isEmpty() && imageAdditions.isEmpty()) {
            sessionReplayLogger.debug { "No mutations in incremental snapshot" }
            return
        }

        val incrementalData =
            MutationData(
                adds = additions + imageAdditions,
                removes = removals,
                muts = updates,
            )
        val incrementalSnapshotEvent =
            IncrementalSnapshotEvent(
                data = incrementalData,
                timestamp = timestamp,
                dataBlockId = snapshotSequence.incrementAndGet(),
            )
        val logger = this.logger
        if (internalOptions.logPayloads && internalOptions.pack && logger != null) {
            logger.debug(prettyGson.toJson(incrementalSnapshotEvent))
        }

        storeEventsForSession(listOf(incrementalSnapshotEvent))
        previousSnapshotAttributes.clear()
        previousSnapshotAttributes.putAll(nextAttributes)
    }

    /**
     * Drops Plugin, Custom and IncrementalSnapshot events until a full snapshot has been stored; a
     * FullSnapshot in the list sets the flag, so events after it in the same list pass. Meta and
     * diagnostics events are never held back.
     */
    fun storeEventsForSession(events: List<RecordEvent>) {
        if (optOut) return
        val filtered =
            events.mapNotNull { event ->
                if (!replayState.hasFullSnapshot && event.type == EventType.FullSnapshot.value) {
                    replayState.hasFullSnapshot = true
                }
                if (!replayState.hasFullSnapshot && GATED_UNTIL_FULL_SNAPSHOT.contains(event.type)) {
                    null
                } else {
                    event
                }
            }
        // optOut is checked again because it can change while the list is filtered on another
        // thread.
        if (filtered.isEmpty() || optOut) return
        for (event in filtered) {
            uploadPipeline.commandChannel.trySend(
                PipelineCommand(PipelineCommandType.WRITE, payload = event),
            )
        }
    }

    /**
     * Only queues a FLUSH command; the pipeline decides when and what to upload.
     */
    private fun uploadReplayEvents() {
        try {
            uploadPipeline.commandChannel.trySend(PipelineCommand(PipelineCommandType.FLUSH, payload = null))
        } catch (e: Throwable) {
            Diagnostics.trackError(e, "uploadReplayEvents")
            sessionReplayLogger.error(e) { "Failed to upload replay events: ${e.message}" }
        }
    }

    /**
     * The privacy change runs on the background executor after the remote config is stored, while
     * sampling takes effect at once through a new Sampler.
     */
    fun onConfigChangedHandler(
        oldConfig: SessionReplayConfig,
        newConfig: SessionReplayConfig,
    ) {
        if (oldConfig.privacyConfig?.maskLevel != newConfig.privacyConfig?.maskLevel) {
            backgroundProcessor.submit {
                remotePrivacyConfig = newConfig.privacyConfig
                applyPrivacyConfig(getResolvedPrivacyConfig())
            }
        }
        remoteSamplingConfig = newConfig.samplingConfig
        sampler = Sampler(getResolvedSampleRate())
    }

    /**
     * An explicit serverUrl wins; otherwise the EU zone gets its own endpoint and every other zone
     * shares the default.
     */
    fun getServerUrl(serverZone: ServerZone): String {
        serverUrl?.let { return it }
        if (serverZone == ServerZone.EU) {
            return "https://api-sr.eu.amplitude.com/sessions/v2/track"
        }
        return "https://api-sr.amplitude.com/sessions/v2/track"
    }

    /**
     * The checks run in a fixed order and stop at the first failure: started, memory, remote
     * capture flag, opt-out, device id, session id validity, then sampling of customSessionId.
     */
    fun shouldRecord(): Boolean {
        if (!isStarted.get()) {
            sessionReplayLogger.debug { "Session replay is not started" }
            return false
        }
        if (lowMemoryMode) {
            sessionReplayLogger.debug { "Session replay is paused in low memory mode" }
            return false
        }
        if (!getResolvedCaptureEnabled()) {
            sessionReplayLogger.debug { "Session replay capture is disabled by remote config" }
            return false
        }
        if (optOut) {
            if (isSessionIdValid) {
                sessionReplayLogger.debug { "Session replay is opted out" }
            }
            return false
        }
        if (deviceId == null) {
            sessionReplayLogger.debug { "Session replay has no device id" }
            return false
        }
        if (!isSessionIdValid) {
            // Invalid session ID (e.g. 0) — skip recording
            sessionReplayLogger.warn { "Session replay has an invalid session id" }
            return false
        }
        // Sampling is keyed on the session id, so every check within one session gets the same
        // answer from a given sampler.
        val sample = sampler.shouldSample(customSessionId)
        if (!sample) {
            sessionReplayLogger.debug { "Session $customSessionId is not sampled" }
            return sample
        }
        return sample
    }

    /**
     * shouldRecord is checked on the caller's thread; counting and storing then happen on the
     * background executor.
     */
    fun recordLog(
        level: RecordLogLevel,
        message: String?,
        timestamp: Long = System.currentTimeMillis(),
    ) {
        if (!shouldRecord()) return
        backgroundProcessor.submit {
            val current = LogIdentifier(customSessionId, deviceId)
            // Reset count when session replay id changes so count is scoped to current session replay.
            if (lastLogIdentifier != current) {
                recordLogCount.set(0)
                lastLogIdentifier = current
            }
            // With a threshold of 3, calls counted 0, 1 and 2 are stored and the fourth and later
            // are dropped; the counter keeps rising until the session or device changes.
            if (recordLogCount.getAndIncrement() >= recordLogOptions.logCountThreshold) {
                sessionReplayLogger.debug { "Log count threshold reached, dropping log" }
                return@submit
            }
            // Messages are cut to maxMessageLength, and a null message is stored as the text
            // "null".
            val clipped = message?.take(recordLogOptions.maxMessageLength) ?: "null"
            val payload = ConsoleLogPayload(level = level.rawValue, trace = listOf(clipped))
            val data = ConsolePluginData(payload = payload)
            val event =
                ConsolePluginEvent(
                    timestamp = timestamp,
                    data = data,
                    id = snapshotSequence.incrementAndGet(),
                )
            storeEventsForSession(listOf(event))
        }
    }

    /**
     * A numeric id is valid only when greater than zero, so "42" passes while "0" and "-5" fail;
     * any non-empty non-numeric id such as "abc" passes, and an empty id fails.
     */
    private val isSessionIdValid: Boolean
        get() {
            val sessionId = customSessionId.toLongOrNull()
            sessionId?.let {
                return sessionId > 0L
            }
            val sessionLength = customSessionId.length
            return sessionLength > 0
        }

    /**
     * Asks ActivityManager whether the system is low on memory. When the Application or service is
     * unavailable, the state is UNKNOWN and the current mode is kept.
     */
    private fun checkMemory() {
        val app = application.get()
        val am = app?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        val state =
            if (am == null) {
                MemoryState.UNKNOWN
            } else {
                val info = ActivityManager.MemoryInfo()
                am.getMemoryInfo(info)
                if (info.lowMemory) MemoryState.LOW else MemoryState.OK
            }
        lowMemoryMode =
            when (state) {
                MemoryState.UNKNOWN -> lowMemoryMode
                MemoryState.LOW -> true
                MemoryState.OK -> false
            }
    }

    /**
     * Runs storage cleanup on the replay dispatchers instead of the caller's thread.
     */
    private fun storageCleanup() {
        sessionReplayDispatchers.dispatch {
            storage.cleanup()
        }
    }

    companion object {
        private const val DEBOUNCER_DELAY_MS = 100L
        private const val DIAGNOSTICS_DELAY_MS = 1000L
        /**
         * The key under which sessionReplayProperties exposes the replay id.
         */
        private const val AMPLITUDE_SR_ID = "[Amplitude] Session Replay ID"
        /**
         * Class name given to the synthetic root node that captureSnapshot builds over all
         * windows.
         */
        private const val SR_ROOT = "sr_root"
        private const val CONSOLE_PLUGIN_NAME = "rrweb/console@1"
        private const val DATA_BLOCK_STORAGE_KEY = "replay-sequence"
        private const val DATA_BLOCK_URI_VERSION = "v2"

        // Event types that are dropped until a full snapshot has been stored.
        private val GATED_UNTIL_FULL_SNAPSHOT =
            setOf(
                EventType.Plugin.value,
                EventType.Custom.value,
                EventType.IncrementalSnapshot.value,
            )
    }
}
