/*
 * Records session replays on Android. It hooks into windows, activities and memory callbacks,
 * turns UI updates into snapshot requests, and captures every tracked window's view tree under one
 * synthetic root. On a single background thread it diffs each tree against the previous one and
 * emits either a full snapshot or an incremental mutation event. Every event goes through
 * storeEventsForSession into the upload pipeline's channel as a WRITE message, and flush sends a
 * FLUSH message. shouldRecord gates recording on start state, low memory, the capture flag,
 * opt-out, session ID validity and the sampler. A session or device change resets per-session
 * state, refetches remote config and schedules diagnostics at most once per reset.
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
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import com.amplitude.B2
import com.amplitude.B3
import com.amplitude.C4
import com.amplitude.D2
import com.amplitude.D4
import com.amplitude.E3
import com.amplitude.E4
import com.amplitude.F2
import com.amplitude.F3
import com.amplitude.G2
import com.amplitude.G3
import com.amplitude.G4
import com.amplitude.H2
import com.amplitude.H3
import com.amplitude.H4
import com.amplitude.I2
import com.amplitude.J1
import com.amplitude.J2
import com.amplitude.J3
import com.amplitude.J5
import com.amplitude.K1
import com.amplitude.K3
import com.amplitude.K5
import com.amplitude.L3
import com.amplitude.L5
import com.amplitude.M0
import com.amplitude.M2
import com.amplitude.M3
import com.amplitude.N1
import com.amplitude.N2
import com.amplitude.N3
import com.amplitude.O0
import com.amplitude.O3
import com.amplitude.O4
import com.amplitude.P3
import com.amplitude.P4
import com.amplitude.Q1
import com.amplitude.Q2
import com.amplitude.Q3
import com.amplitude.R2
import com.amplitude.R3
import com.amplitude.S2
import com.amplitude.S3
import com.amplitude.S4
import com.amplitude.T3
import com.amplitude.U0
import com.amplitude.U3
import com.amplitude.U4
import com.amplitude.V
import com.amplitude.V2
import com.amplitude.V3
import com.amplitude.W3
import com.amplitude.X
import com.amplitude.X3
import com.amplitude.X4
import com.amplitude.Z2
import com.amplitude.Z3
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
import com.amplitude.b2
import com.amplitude.b4
import com.amplitude.c4
import com.amplitude.common.Logger
import com.amplitude.common.Logger.LogMode
import com.amplitude.core.ServerZone
import com.amplitude.d4
import com.amplitude.e4
import com.amplitude.f2
import com.amplitude.f3
import com.amplitude.f4
import com.amplitude.g2
import com.amplitude.g4
import com.amplitude.h1
import com.amplitude.h2
import com.amplitude.h4
import com.amplitude.i1
import com.amplitude.i3
import com.amplitude.i4
import com.amplitude.i5
import com.amplitude.j1
import com.amplitude.j2
import com.amplitude.j3
import com.amplitude.j4
import com.amplitude.j5
import com.amplitude.k1
import com.amplitude.k2
import com.amplitude.l2
import com.amplitude.l4
import com.amplitude.m1
import com.amplitude.m2
import com.amplitude.m3
import com.amplitude.m4
import com.amplitude.n1
import com.amplitude.n3
import com.amplitude.n4
import com.amplitude.o4
import com.amplitude.p0
import com.amplitude.p4
import com.amplitude.q4
import com.amplitude.q5
import com.amplitude.r5
import com.amplitude.t4
import com.amplitude.v3
import com.amplitude.v4
import com.amplitude.w3
import com.amplitude.w4
import com.amplitude.x3
import com.amplitude.y1
import com.amplitude.y3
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
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Acts as activity-lifecycle and component callbacks so it can register itself with the
 * Application while started. It is also its own coroutine scope, used by start and stop. The
 * constructor runs bootstrap, so remote config fetching, storage cleanup and the pipeline workers
 * begin as soon as an instance exists.
 */
class SessionReplayInternal(
    val apiKey: String,
    val context: Context,
    private var deviceId: String,
    sessionId: Long,
    var optOut: Boolean = false,
    var sampleRate: Number = 0.0,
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
) : Application.ActivityLifecycleCallbacks,
    ComponentCallbacks2,
    CoroutineScope {
    /**
     * Counts the logs recordLog has accepted for the current session and device pair; it is reset
     * to zero whenever that pair changes.
     */
    private val recordLogCount: AtomicInteger = AtomicInteger(0)

    /**
     * Holds the session and device pair that recordLog last counted against. Comparing against it
     * is how a new session or device is detected.
     */
    @Volatile
    private var lastLogIdentifier: E3? = null

    /**
     * The SupervisorJob keeps one failed child from cancelling the others or the scope. The Main
     * dispatcher makes start and stop run their blocks on the main thread. shutdown cancels this
     * job.
     */
    override val coroutineContext: CoroutineContext =
        SupervisorJob() + Dispatchers.Main

    /**
     * Shared with the upload pipeline and ConfigManager. bootstrap, storageCleanup and
     * resetSessionReplaySession hand coroutine blocks to its a method.
     */
    val sessionReplayDispatchers = B3(this)

    /**
     * Setting this does not change masking at once. The resolved config is applied on the
     * background thread, and a remote mask level still wins over the local one. If the resolved
     * level equals the current one, applyPrivacyConfig returns without evicting anything.
     */
    @Volatile
    var privacyConfig: PrivacyConfig = privacyConfig
        set(newConfig) {
            field = newConfig
            // Running on backgroundProcessor orders the config change with snapshot processing, so
            // a half-processed tree never sees a mix of masking levels.
            backgroundProcessor.submit {
                if (remotePrivacyConfig?.maskLevel != null) {
                    sessionReplayLogger.a?.warn("[SessionReplay] RemoteConfig masking level is taking precedence.")
                }
                applyPrivacyConfig(getResolvedPrivacyConfig())
            }
        }
    /**
     * Defaults to 10,000,000 bytes when the caller passes null. The value is handed to the
     * bandwidth throttler when that is constructed.
     */
    private var bandwidthLimitBytes: Int = bandwidthLimitBytes ?: 10_000_000
    /**
     * The floor is binary while the requested size is decimal. A request of 50 MB gives
     * max(94,371,840, 50,000,000) = 94,371,840 bytes. The default of 100 MB gives 100,000,000
     * bytes.
     */
    var storageLimitBytes: Long = max(90 * 1024 * 1024L, (storageLimitMB ?: 100) * 1_000_000L) // 90 MB minimum
    /**
     * Session IDs are kept as strings so non-numeric custom IDs work. The sessionId property
     * parses this value back into a number.
     */
    private var customSessionId: String = sessionId.toString()

    fun getCustomSessionId(): String = customSessionId

    /**
     * Resets the replay session only when the ID really changes. Setting the same value again
     * keeps the running replay intact.
     */
    fun setCustomSessionId(customSessionId: String) {
        if (customSessionId == this.customSessionId) {
            // Session didn't change so do nothing
            return
        }
        this.customSessionId = customSessionId
        resetSessionReplaySession()
    }

    fun getDeviceId(): String = deviceId

    /**
     * Routes through setSessionAndDeviceId so a reset happens only when the device ID differs from
     * the current one.
     */
    fun setDeviceId(deviceId: String) {
        setSessionAndDeviceId(deviceId = deviceId)
    }

    /**
     * Only checkMemory writes this. onTrimMemory calls checkMemory only while the flag is false,
     * and resetSessionReplaySession only while it is true. Once set, the flag is rechecked only on
     * the next session or device reset. While true, shouldRecord returns false and start skips its
     * first snapshot.
     */
    private var lowMemoryMode: Boolean = false
    /**
     * Updated from remote sampling config. When false, shouldRecord blocks capture and flush
     * returns early.
     */
    var captureEnabled: Boolean = true
    /**
     * Image IDs whose CSS has already been emitted since the last full snapshot. fullSnapshot
     * clears the list so every image is sent again with the new baseline.
     */
    private var existingImageIdentifiers = mutableListOf<String>()
    /**
     * Maps node IDs to the attributes last sent for them. incrementalSnapshot diffs new attributes
     * against this baseline and replaces it only after an event has been stored.
     */
    private val previousSnapshotAttributes = mutableMapOf<Int, Map<String, Any?>>()
    /**
     * Declared after deviceId and customSessionId so both parts are set when this initializer
     * runs; bootstrap recomputes it anyway.
     */
    private var sessionReplayId: String = getSessionReplayId()
    val sessionReplayLogger = G4(logger)
    /**
     * submitSnapshot sends capture requests into this object's b channel.
     */
    private val debouncer = h1(this, sessionReplayLogger)

    private var unmeteredConnectivityChecker: U4? = null
    /**
     * Assigned by attachNetworkListener during bootstrap. stopNetworkListener checks isInitialized
     * before using it.
     */
    private lateinit var unmeteredNetworkListener: X4
    /**
     * A single daemon thread runs all submitted tasks in order. This serializes snapshot
     * processing, privacy changes, log counting and event storage that callers queue here, and it
     * does not keep the process alive. Exceptions thrown inside submit tasks are held in the
     * returned Future and never rethrown, so tasks here catch their own errors.
     */
    val backgroundProcessor: ScheduledExecutorService by lazy {
        Executors.newSingleThreadScheduledExecutor {
            Thread(it).apply {
                name = "amp-session-replay-background"
                isDaemon = true
            }
        }
    }

    /**
     * Starts with the local privacy config. applyPrivacyConfig later replaces its b field and
     * evicts its c cache.
     */
    private val viewCache = q5(privacyConfig, sessionReplayLogger)
    internal val webViewManager = J5(
        E4(this),
        this,
        context,
        sessionReplayLogger,
    )

    // Device capability based quality configuration (computed once at init)
    private val detectionResult: k1 =
        try {
            val specs = D2.a(context)
            k1(
                when {
                    // Keep strict ordering: a device can satisfy both checks.
                    // LOW wins when the low tier check also passes.
                    D2.a(specs, D2.b) -> B2.LOW
                    D2.a(specs, D2.c) -> B2.MEDIUM
                    else -> B2.HIGH
                },
                specs,
            )
        } catch (e: Exception) {
            k1(
                B2.MEDIUM,
                N1(0L, 0, null, null),
            )
        }
    /**
     * The chosen tier is passed to flutterViewManager and reported by name in diagnostics.
     */
    private val qualityProfile = detectionResult.a
    /**
     * Its four fields are copied into the diagnostics snapshot.
     */
    private val hardwareInfo = detectionResult.b

    /**
     * Gets only the local mask level at construction. applyPrivacyConfig later pushes any resolved
     * level into its f field.
     */
    internal val flutterViewManager = K1(
        P3(this),
        this,
        sessionReplayLogger,
        privacyConfig.maskLevel,
        qualityProfile,
    )
    /**
     * serializeNulls makes null fields appear in the JSON instead of being dropped. prettyGson
     * inherits this and adds indentation, and is used only for debug logging of payloads.
     */
    val gson: Gson = GsonBuilder().serializeNulls().create()
    val prettyGson: Gson = gson.newBuilder().setPrettyPrinting().create()
    val debugServer: i1 = j1()

    val replayState = w3()
    /**
     * One counter orders every event kind. Most events use incrementAndGet, so they get the value
     * after incrementing. recordLog uses getAndIncrement. A full snapshot consumes two values:
     * from 5, the meta event gets 6 and the snapshot gets 7.
     */
    val snapshotSequence = AtomicLong()
    private val snapshot = O4(
        sessionReplayLogger,
        viewCache,
        webViewManager,
        flutterViewManager,
    )
    private val packer = h2()

    /**
     * internalOptions.pack picks between the two packers. Both are treated as functions from an
     * event to a string through an unchecked cast.
     */
    @Suppress("UNCHECKED_CAST")
    val packFn: (N2) -> String = (if (internalOptions.pack) c4(packer) else d4(this)) as (N2) -> String
    /**
     * Replaced whenever remote config supplies a sample rate. It is queried with customSessionId
     * in shouldRecord and isComposeCaptureActive.
     */
    var sampler = x3(sampleRate)
    private val transformer = S4()
    val storage = t4(this, context, sessionReplayLogger)
    /**
     * Its a flag is set from the unmetered-network check in attachNetworkListener. Diagnostics
     * read its b, a() and e.
     */
    internal val bandwidthThrottler = X(
        this.bandwidthLimitBytes,
        this.storage,
        sessionReplayLogger,
    )
    /**
     * bootstrap sets its k flag and launches its workers. storeEventsForSession and
     * uploadReplayEvents send into its f channel. shutdown cancels g and f.
     */
    private val uploadPipeline = C4(
        this,
        this.storage,
        this.sessionReplayDispatchers,
        sessionReplayLogger,
        this.bandwidthThrottler,
    )
    val sessionReplayServer = H4(sessionReplayLogger)
    private val remoteConfigServer = RemoteConfigServer(serverZone, sessionReplayLogger)
    /**
     * The local fallback has no privacy config, so the remote mask level stays null unless the
     * server supplies one. It samples with the constructor rate and has capture enabled.
     */
    private val configManager = ConfigManager(
        apiKey,
        optOut,
        enableRemoteConfig,
        SessionReplayConfig(
            privacyConfig = null,
            samplingConfig = SamplingConfig(
                sampleRate = sampleRate.toDouble(),
                captureEnabled = true,
            ),
        ),
        remoteConfigServer,
        storage,
        sessionReplayDispatchers,
        sessionReplayLogger,
    )

    /**
     * Written only on the background thread in onConfigChangedHandler. When set, its mask level
     * overrides the local privacyConfig in getResolvedPrivacyConfig.
     */
    private var remotePrivacyConfig: RemotePrivacyConfig? = null

    /**
     * The cast requires an Application context; any other Context throws ClassCastException during
     * construction. The weak reference keeps this object from holding the application strongly.
     */
    private val application = WeakReference(context as Application)

    /**
     * Curtains reports window root views through this listener, which sends additions to
     * rootViewAdded and removals to rootViewRemoved.
     */
    private val onRootViewsChangedListener =
        OnRootViewsChangedListener { view, added ->
            if (added) {
                rootViewAdded(view)
            } else {
                rootViewRemoved(view)
            }
        }

    private val windowManager: WindowManager by lazy {
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    /**
     * Makes start and stop run their flag change and listener work one at a time, so interleaved
     * calls are applied in order.
     */
    val startMutex = Mutex()
    val isStarted = AtomicBoolean(false)
    /**
     * Lets resetSessionReplaySession log diagnostics at most once per reset. compareAndSet claims
     * it, and the next reset clears it.
     */
    val diagnosticsSent = AtomicBoolean(false)

    /**
     * Runs after every stored property above has been initialized. The properties declared below
     * have only getters, so bootstrap sees no uninitialized state.
     */
    init {
        bootstrap()
    }

    /**
     * The resolution order is remote level, then local level, then MEDIUM. With remote null and
     * local null the result is MEDIUM. With a remote level set, the local one is ignored.
     */
    private fun getResolvedPrivacyConfig(): PrivacyConfig {
        // Prioritize remote masking level over local
        val maskLevel = remotePrivacyConfig?.maskLevel
            ?: privacyConfig.maskLevel
            ?: MaskLevel.MEDIUM
        return PrivacyConfig(maskLevel)
    }

    /**
     * Compares against the level the view cache already uses, so repeated or equal configs do no
     * work. Otherwise it stores the config in the view cache and in M0.a and evicts the cached
     * entries. It then pushes the level to the Flutter manager if that differs, drops Compose
     * captures, and requests a new snapshot so replay shows the new masking.
     */
    private fun applyPrivacyConfig(config: PrivacyConfig) {
        if (config.maskLevel == viewCache.b.maskLevel) {
            return
        }

        viewCache.b = config
        M0.a = config
        viewCache.c.evictAll()

        val maskLevel = config.maskLevel
        if (flutterViewManager.f != maskLevel) {
            flutterViewManager.f = maskLevel
            @Suppress("UNCHECKED_CAST")
            flutterViewManager.b.launch(
                flutterViewManager.c,
                block = J1(flutterViewManager, maskLevel, null) as suspend CoroutineScope.() -> Unit,
            )
        }

        // Clear cached Compose captures so they are rebuilt with the new masking level
        syncComposeCaptureState(clearCaptures = true)

        submitSnapshot()
    }

    /**
     * A non-numeric custom session ID reads back as -1. Assigning a value goes through
     * setCustomSessionId, so an unchanged value does not reset the session.
     */
    var sessionId: Long
        get() = customSessionId.toLongOrNull() ?: -1
        set(newSessionId) {
            setCustomSessionId(newSessionId.toString())
        }

    /**
     * Atomically sets session ID and device ID, resetting the replay session only once.
     * Use this instead of setting sessionId and deviceId independently to avoid double-reset.
     */
    fun setSessionAndDeviceId(
        sessionId: Long? = null,
        deviceId: String? = null,
    ) {
        // takeIf turns an unchanged or missing value into null, so it neither overwrites the field
        // nor triggers a reset.
        val newSessionId = sessionId?.toString()?.takeIf { it != customSessionId }
        if (newSessionId != null) customSessionId = newSessionId

        val newDeviceId = deviceId?.takeIf { it != this.deviceId }
        if (newDeviceId != null) this.deviceId = newDeviceId

        if (newSessionId != null || newDeviceId != null) {
            resetSessionReplaySession()
        }
    }

    fun setServerUrl(serverUrl: String) {
        this.serverUrl = serverUrl
    }

    /**
     * Returns an empty map while shouldRecord is false. Otherwise it holds one entry whose value
     * is the device ID and session ID joined by a slash. Each read runs shouldRecord again,
     * including its logging.
     */
    val sessionReplayProperties: Map<String, Any?>
        get() =
            buildMap {
                if (shouldRecord()) {
                    put(AMPLITUDE_SR_ID, sessionReplayId)
                }
            }

    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?,
    ) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        // Notify the Flutter and WebView managers that an activity resumed
        flutterViewManager.a()
        webViewManager.a()
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle,
    ) {}

    override fun onActivityDestroyed(activity: Activity) {}

    /**
     * Compares the current screen size with the size of the last stored full snapshot, read under
     * the same lock fullSnapshot uses. Equal sizes return early. A rotation from 1080x2400 to
     * 2400x1080 differs and notifies both managers. A null size, meaning no full snapshot yet,
     * also notifies them.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val screenSize = getScreenDimensions()
        val lastScreenSize = synchronized(replayState) {
            replayState.c
        }
        if (lastScreenSize != null && lastScreenSize.x == screenSize.x && lastScreenSize.y == screenSize.y) {
            return
        }
        flutterViewManager.a()
        webViewManager.a()
    }

    @Deprecated("Deprecated in Java")
    override fun onLowMemory() {
    }

    /**
     * Acts only when not already in low memory mode and the level is at least
     * TRIM_MEMORY_RUNNING_CRITICAL. Even then checkMemory may leave the mode off if the system
     * does not report low memory. Entering the mode drops Compose captures and evicts the view
     * cache on the background thread.
     */
    override fun onTrimMemory(level: Int) {
        if (!lowMemoryMode) {
            if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
                // Memory is critically low, check the device state and clear the cache if needed
                checkMemory()
                if (lowMemoryMode) {
                    sessionReplayLogger.c(b4.a)
                    syncComposeCaptureState(clearCaptures = true)
                    backgroundProcessor.submit {
                        viewCache.c.evictAll()
                    }
                }
            }
        }
    }

    /**
     * Builds the report by recursion, indenting each level with a pipe and two spaces. A
     * FrameLayout with one TextView child gives the FrameLayout line, then an indented TextView
     * line. A view without an id shows -1, the value of View.NO_ID.
     */
    fun logViewHierarchy(rootView: View) {
        fun traverseViewHierarchy(
            view: View,
            level: Int = 0,
        ): String {
            val indent = "|  ".repeat(level)
            val viewName = view.javaClass.simpleName
            val info = "$indent- $viewName (id: ${view.id}, visible: ${view.visibility == View.VISIBLE})"

            val childrenInfo =
                if (view is ViewGroup) {
                    (0 until view.childCount)
                        .map { index -> traverseViewHierarchy(view.getChildAt(index), level + 1) }
                        .joinToString("\n")
                } else {
                    ""
                }

            return if (childrenInfo.isNotEmpty()) {
                "$info\n$childrenInfo"
            } else {
                info
            }
        }

        val report = traverseViewHierarchy(rootView)
        sessionReplayLogger.a(Z3(report))
    }

    /**
     * The root line has no prefix. A level 1 node starts with the branch marker and a level 2 node
     * adds one pipe-and-spaces segment before it. Children come from node.f(), and recursion depth
     * follows tree depth.
     */
    fun logRRMobileViewNodeHierarchy(rootNode: Z2) {
        fun traverseNode(
            node: Z2,
            level: Int = 0,
        ): String {
            val indent = if (level > 0) "|  ".repeat(level - 1) + "|-- " else ""
            val nodeInfo = "$indent- ${node.z()} (id: ${node.r()}, width: ${node.A()}, height: ${node.k()})"

            val childrenInfo =
                node.f()
                    .map { childNode -> traverseNode(childNode, level + 1) }
                    .joinToString("\n")

            return if (childrenInfo.isNotEmpty()) {
                "$nodeInfo\n$childrenInfo"
            } else {
                nodeInfo
            }
        }

        val report = traverseNode(rootNode)
        sessionReplayLogger.a(X3(report))
    }

    /**
     * Persists the provided session-replay events on the internal background queue,
     * if recording is currently allowed. Callers should provide events in the order they
     * should appear in the session replay stream.
     */
    fun storeEventsForSessionInBackgroundQueue(events: List<N2>) {
        // Checked on the caller's thread before queuing. While recording is not allowed, events
        // are dropped, not buffered for later.
        if (!shouldRecord()) {
            return
        }

        // The single background thread keeps events from successive calls in submission order.
        backgroundProcessor.submit {
            storeEventsForSession(events)
        }
    }

    /**
     * Decide if we should record a session replay
     * This will check start, low memory, capture enabled, opt out, sessionId and sample rate
     */
    fun shouldRecord(): Boolean {
        if (!isStarted.get()) {
            sessionReplayLogger.a(l4(this))
            return false
        } else if (lowMemoryMode) {
            sessionReplayLogger.a(m4(this))
            return false
        } else if (!captureEnabled) {
            sessionReplayLogger.a(n4(this))
            return false
        } else if (optOut) {
            if (isSessionIdValid()) {
                sessionReplayLogger.a(o4(this))
            }
            return false
        } else if (!isSessionIdValid()) {
            sessionReplayLogger.b(p4.a)
            return false
        } else {
            val sessionIdString = customSessionId
            val siRecord = sampler.a(sessionIdString)
            if (!siRecord) {
                sessionReplayLogger.a(q4(this))
            }
            return siRecord
        }
    }

    /**
     * Records a log event if session replay is active and within throttle limits.
     *
     * The log throttler allows logging only the first [RecordLogOptions.logCountThreshold] logs per
     * unique (session, device) combination. After hitting that limit, new logs are dropped.
     */
    fun recordLog(
        level: RecordLogLevel,
        message: String?,
        timestamp: Long = System.currentTimeMillis(),
    ) {
        if (!shouldRecord()) {
            return
        }

        // The identifier check, the reset and the count run on the single background thread. Two
        // recordLog calls therefore cannot interleave between reading and incrementing the
        // counter.
        backgroundProcessor.submit {
            val currentIdentifier = E3(
                customSessionId,
                deviceId,
            )

            // Check if session or device has changed
            if (lastLogIdentifier != currentIdentifier) {
                recordLogCount.set(0)
                lastLogIdentifier = currentIdentifier
            }

            // The value before incrementing is compared, so with a threshold of 3 the counts 0, 1
            // and 2 are stored and the fourth log is dropped. The counter keeps growing past the
            // threshold until the identifier changes.
            val count = recordLogCount.getAndIncrement()
            if (count < recordLogOptions.logCountThreshold) {
                // A message longer than maxMessageLength is cut to that many characters. A null
                // message is recorded as the text "null".
                val truncatedMessage = message?.take(recordLogOptions.maxMessageLength) ?: "null"
                val payload =
                    H2(
                        level.rawValue,
                        listOf(truncatedMessage),
                    )
                val stringifiedPayload = i3(payload)
                val event =
                    j3(
                        timestamp,
                        stringifiedPayload,
                        snapshotSequence.getAndIncrement(),
                    )
                storeEventsForSession(listOf(event))
            } else {
                sessionReplayLogger.a(g4(this))
            }
        }
    }

    /**
     * The network listener is created before the workers start, so the throttler's flag reflects
     * the current network. Remote config is fetched and storage cleanup queued before recording
     * starts. Recording starts only if autoStart is true; otherwise the caller must call start.
     */
    private fun bootstrap() {
        this.sessionReplayId = getSessionReplayId()
        attachNetworkListener()

        configManager.fetchRemoteConfig(
            context,
            library,
            J3(this),
        )

        storageCleanup()

        sessionReplayDispatchers.a(
            K3(this, null),
        )

        // Start the upload pipeline workers
        uploadPipeline.k = true
        // Two worker coroutines start: one through the pipeline dispatcher's a method and one
        // launched on its scope and context.
        uploadPipeline.b.a(j5(uploadPipeline, null))
        val pipelineDispatchers = uploadPipeline.b
        @Suppress("UNCHECKED_CAST")
        pipelineDispatchers.a.launch(
            pipelineDispatchers.b,
            block = y3(i5(uploadPipeline, null), null) as suspend CoroutineScope.() -> Unit,
        )

        if (autoStart) {
            // Start the recording
            start()
        }
    }

    /**
     * Main.immediate runs the block without a dispatch when start is already called on the main
     * thread. The mutex orders it with stop. The first snapshot is requested only outside low
     * memory mode.
     */
    fun start() {
        launch(Dispatchers.Main.immediate) {
            startMutex.withLock {
                isStarted.set(true)
                attachAllListeners()
                if (!lowMemoryMode) {
                    submitSnapshot()
                }
            }
        }
    }

    /**
     * Mirrors start: it marks recording stopped, drops Compose captures and detaches every
     * listener, under the same mutex. Unlike shutdown, the pipeline and scope stay alive, so start
     * can resume recording.
     */
    fun stop() {
        launch(Dispatchers.Main.immediate) {
            startMutex.withLock {
                isStarted.set(false)
                syncComposeCaptureState(clearCaptures = true)
                detachAllListeners()
            }
        }
    }

    /**
     * Runs synchronously on the calling thread, unlike stop. Recording is marked stopped before
     * anything else, so concurrent shouldRecord calls fail early. Cancelling the scope comes last.
     * Later start or stop calls then launch into a cancelled scope, and their blocks do not run.
     */
    fun shutdown() {
        sessionReplayLogger.a?.debug("shutdown")
        isStarted.set(false)
        syncComposeCaptureState(clearCaptures = true)
        detachAllListeners()
        // Cancel the upload worker so it stops pulling events
        uploadPipeline.g.cancel()
        uploadPipeline.f.cancel()
        uploadPipeline.k = false

        // Release the view cache
        viewCache.a()

        // Cancel all coroutines of this scope so no further SDK work runs
        cancel()
    }

    /**
     * The listener only reports later changes, so roots that already exist are attached through
     * Curtains.rootViews. Any failure is reported to Diagnostics as a startup error and logged,
     * and later steps are skipped.
     */
    fun attachAllListeners() {
        try {
            startNetworkListener()
            Curtains.onRootViewsChangedListeners += onRootViewsChangedListener
            Curtains.rootViews.forEach(::rootViewAdded)

            application.get()?.registerActivityLifecycleCallbacks(this)
            application.get()?.registerComponentCallbacks(this)
        } catch (t: Throwable) {
            Diagnostics.trackError(t, "startup")
            sessionReplayLogger.b(F3(t))
        }
    }

    /**
     * Runs the same per-view detach as detachFromView for each tracked decor view, then
     * unregisters the callbacks. Failures are reported to Diagnostics only.
     */
    fun detachAllListeners() {
        try {
            stopNetworkListener()
            Curtains.onRootViewsChangedListeners -= onRootViewsChangedListener
            replayState.f.forEach { replayState.a(it) }
            application.get()?.unregisterComponentCallbacks(this)
            application.get()?.unregisterActivityLifecycleCallbacks(this)
        } catch (t: Throwable) {
            Diagnostics.trackError(t, "detach all listeners")
        }
    }

    /**
     * A window attach count of zero means the window has never been attached, so attaching waits
     * for onDecorViewReady. Otherwise the decor view already exists and is attached at once, if
     * present.
     */
    private fun rootViewAdded(phoneWindowRoot: View) {
        val phoneWindow =
            phoneWindowRoot.phoneWindow
                ?: return // the view is not attached to a window
        if (phoneWindowRoot.windowAttachCount == 0) {
            phoneWindow.onDecorViewReady { decorView ->
                attachToView(decorView, phoneWindow)
            }
        } else {
            val decorView =
                phoneWindow.peekDecorView()
                    ?: return // The decor view is not initialized yet
            attachToView(decorView, phoneWindow)
        }
    }

    /**
     * Only windows whose decor view exists can have been attached, so any other removal is
     * ignored.
     */
    private fun rootViewRemoved(phoneWindowRoot: View) {
        val phoneWindow =
            phoneWindowRoot.phoneWindow
                ?: return // the view is not attached to a window
        val decorView =
            phoneWindow.peekDecorView()
                ?: return // The decor view is not initialized yet
        detachFromView(decorView)
    }

    /**
     * Queries the unmetered-network checker once, treating a null answer as connected. Being on an
     * unmetered network clears the throttler's a flag, and not being on one sets it. The listener
     * created here is started and stopped with the other listeners, and G3 receives its updates.
     */
    private fun attachNetworkListener() {
        unmeteredConnectivityChecker = U4(context, sessionReplayLogger)
        val isConnected =
            unmeteredConnectivityChecker?.a()
                ?: true
        bandwidthThrottler.a = !isConnected

        // Set up unmetered network listener
        unmeteredNetworkListener =
            X4(
                context,
                sessionReplayLogger,
            )
        unmeteredNetworkListener.c = G3(this)
    }

    private fun startNetworkListener() {
        unmeteredNetworkListener.b()
    }

    private fun stopNetworkListener() {
        // Guards against stop paths that run before attachNetworkListener has assigned the
        // listener.
        if (::unmeteredNetworkListener.isInitialized) {
            unmeteredNetworkListener.c()
        }
    }

    /**
     * Attach the listeners so we can track when to take snapshots and when to debounce events
     */
    fun attachToView(
        decorView: View,
        window: Window,
    ) {
        sessionReplayLogger.a(H3(decorView))
        val preDrawListener =
            ViewTreeObserver.OnPreDrawListener {
                onViewUpdatedHandler()
            }
        val globalLayoutListener =
            ViewTreeObserver.OnGlobalLayoutListener {
                onViewUpdatedHandler()
            }
        // The getter builds a new listener on every access. The instance added here is kept in the
        // view state, so detaching can remove this exact object.
        val touchEventListener = onTouchEventListener
        val viewState = v3(preDrawListener, globalLayoutListener, touchEventListener, window)

        // The list is checked so repeated attaches do not duplicate a decor view.
        if (!replayState.f.contains(decorView)) {
            replayState.f.add(decorView)
        }

        // Listeners are registered only on the first attach of a decor view. A later attach with
        // another window keeps the first view state.
        if (!replayState.g.containsKey(decorView)) {
            replayState.g[decorView] = viewState

            decorView.viewTreeObserver.addOnPreDrawListener(preDrawListener)
            decorView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)

            window.touchEventInterceptors.add(touchEventListener)
        }
    }

    /**
     * Destroy the listeners when the activity is destroyed
     */
    private fun detachFromView(decorView: View) {
        sessionReplayLogger.a(O3(decorView))
        replayState.a(decorView)
    }

    private fun onViewUpdatedHandler(): Boolean {
        submitSnapshot()
        return true
    }

    /**
     * Single entry point for screen updates. The debouncer coalesces those events
     * and finally calls captureSnapshot.
     */
    fun submitSnapshot() {
        // trySend never suspends. If the channel cannot take the request, the send fails and the
        // request is dropped.
        val t = w4(this)
        debouncer.b.trySend(t)
    }

    /**
     * Record session-replay events for the current view hierarchy, if allowed.
     */
    fun captureSnapshot() {
        syncComposeCaptureState()

        if (shouldRecord()) {
            val startTime = System.currentTimeMillis()

            val screenSize = getScreenDimensions()

            // Create ViewNode trees for all root views
            val rootViewSnapshot = replayState.f.filter { r5.a(it) }
            val viewTrees: List<Result<Z2>> =
                rootViewSnapshot.map { rootView ->
                    var viewNodeTree: Z2? = null
                    val queue = ArrayDeque<V>()
                    try {
                        // Seeds the queue with the window's root view. The loop then runs until
                        // snapshot.a has drained the queue.
                        queue.add(V(rootView, null, null, null, null, 62))
                        while (queue.isNotEmpty()) {
                            val node = snapshot.a(queue)
                            if (viewNodeTree == null) {
                                viewNodeTree = node
                            }
                        }
                        if (viewNodeTree != null) {
                            Result.success(viewNodeTree)
                        } else {
                            Result.failure(P4())
                        }
                    } catch (e: Throwable) {
                        Diagnostics.trackError(e, "Snapshot.create")
                        Result.failure(e)
                    }
                }

            // Stop if any result is a failure
            viewTrees
                .firstOrNull { it.isFailure }
                ?.also { result ->
                    val elapsed = System.currentTimeMillis() - startTime
                    sessionReplayLogger.b(L3(result, elapsed))
                    // Requests another capture, then returns from captureSnapshot, since also is
                    // inline. No partial snapshot is stored.
                    submitSnapshot()
                    return
                }

            // IMPORTANT: Do not continue if any result is a failure
            val rootId = M2.c()
            val childNodes = viewTrees.mapNotNull { it.getOrNull() }
            childNodes.forEach { it.b(rootId) }
            val rootNode =
                Z2(
                    rootId, SR_ROOT, null, false, null, 0, 0, 0.0f, screenSize.x, screenSize.y, 0, 0, null, null,
                    null, childNodes.toMutableList(), false, null, 0.0f, null, null, null, 1071641208,
                )

            val elapsed = System.currentTimeMillis() - startTime
            // Timing totals are collected only when the debug logger is at DEBUG level.
            m2.a?.let { logger ->
                if (logger.a(LogMode.DEBUG)) {
                    m2.e += (elapsed.toFloat())
                    m2.c++
                }
            }
            sessionReplayLogger.a(M3(elapsed))

            // Diffing and storing happen on the background thread. Errors are caught here because
            // the executor would otherwise keep them only in the Future.
            backgroundProcessor.submit {
                try {
                    processSnapshot(rootNode, startTime, screenSize)
                } catch (e: Throwable) {
                    Diagnostics.trackError(e, "submitSnapshot")
                    sessionReplayLogger.a(e, N3(e))
                }
            }
        }
    }

    /**
     * Work that starts more than 500 ms after capture began is dropped. For example, capture at
     * 1000 and processing at 1600 gives 600 ms, so the tree is skipped. replayState.b then keeps
     * the older tree, and the next diff compares against it.
     */
    private fun processSnapshot(
        viewNodeTree: Z2,
        startTime: Long,
        screenSize: Point,
    ) {
        val processStart = System.currentTimeMillis()
        val createSnapshotDuration = processStart - startTime
        sessionReplayLogger.a(e4(createSnapshotDuration))
        if (createSnapshotDuration > 500) {
            sessionReplayLogger.a(f4(createSnapshotDuration))
            return
        }

        postProcessSnapshot(viewNodeTree)

        // Every 50th processed snapshot logs the first five entries in the order j2 defines, with
        // each entry's b divided by its c as the average.
        m2.a?.let { logger ->
            if (logger.a(LogMode.DEBUG)) {
                m2.a(viewNodeTree)
                m2.d++
                if (m2.d % 50 == 0) {
                    val sorted = m2.b.values.sortedWith(j2())
                    m2.a?.a(k2.a)
                    sorted.take(5).forEach { s ->
                        val avg = s.b / s.c
                        m2.a?.a(l2(s, avg))
                    }
                }
            }
        }

        // check if there was a tree already and compare the two
        val currentReplayState = replayState
        // An incremental snapshot needs a previous tree, a stored full snapshot and the same
        // screen size as that snapshot. Point compares x and y, so a rotation forces a new full
        // snapshot.
        if (currentReplayState.b != null && currentReplayState.a && replayState.c == screenSize) {
            incrementalSnapshot(viewNodeTree, startTime)
        } else {
            fullSnapshot(viewNodeTree, screenSize, startTime)
        }

        // The new tree becomes the baseline even when incrementalSnapshot found nothing to store.
        currentReplayState.b = viewNodeTree
    }

    /**
     * Recurses through node.f(), so stack depth grows with the depth of the view tree.
     */
    private fun postProcessSnapshot(viewNodeTree: Z2) {
        viewNodeTree.a(sessionReplayLogger, viewCache)
        viewNodeTree.f().forEach { postProcessSnapshot(it) }
    }

    /**
     * Stores two events: a meta event with screen size and an href built from the package name,
     * then the full snapshot. The image and attribute baselines are cleared first, so everything
     * is sent again against the new tree.
     */
    private fun fullSnapshot(
        viewNodeTree: Z2,
        screenSize: Point,
        startTime: Long,
    ) {
        // Transform the view node tree to a ViewNode tree for rrweb
        // This produces the fully transformed tree
        // that contains all the details of the view: size, position, etc.
        sessionReplayLogger.a(Q3.a)
        val replayEnhancedEvent =
            V2(
                screenSize.x,
                screenSize.y,
                startTime,
                "android://${context.packageName}",
                snapshotSequence.incrementAndGet(),
            )
        sessionReplayLogger.a(R3(this, replayEnhancedEvent))

        existingImageIdentifiers.clear()
        previousSnapshotAttributes.clear()
        val images = mutableListOf<Q1>()
        val bodyNode = transformer.a(viewNodeTree, images, true, previousSnapshotAttributes)

        // Collects CSS only for images whose IDs are not yet recorded. Duplicate images within one
        // tree therefore produce one CSS entry.
        val imageCssList =
            images
                .mapNotNull {
                    if (!existingImageIdentifiers.contains(it.a)) {
                        existingImageIdentifiers.add(it.a)
                        S4.a(it.b, it.a)
                    } else {
                        null
                    }
                }.joinToString("\n")

        // With transform on, the body is wrapped in an html document. Its head holds a style node
        // with ID 1 that contains the image CSS. With transform off, the raw tree is sent.
        val snapshotData: f3 =
            if (internalOptions.transform) {
                val styleText = n3(imageCssList, f2.a())
                val styleNode = M2(1, "style", null, listOf(styleText), 116)
                val headNode = M2(f2.a(), "head", null, listOf(styleNode), 116)
                val bodyWrapper = M2(M2.b(), "body", null, listOf(bodyNode), 116)
                M2(f2.a(), "html", null, listOf(headNode, bodyWrapper), 116)
            } else {
                viewNodeTree
            }

        val fullSnapshotEvent =
            Q2(
                snapshotData,
                startTime,
                snapshotSequence.incrementAndGet(),
                f2.a(),
            )

        val logger = logger
        // Payloads are pretty-printed to the debug log only when both logPayloads and pack are
        // enabled and a logger is present.
        if (internalOptions.logPayloads && internalOptions.pack && logger != null) {
            val prettyPayload = prettyGson.toJson(fullSnapshotEvent)
            logger.debug(prettyPayload)
        }

        // Save the events for this session
        synchronized(replayState) {
            storeEventsForSession(
                listOf(replayEnhancedEvent, fullSnapshotEvent),
            )
            replayState.a = true
            replayState.c = screenSize
        }
    }

    /**
     * The diff returns added nodes, removed nodes and changed pairs. Attributes are worked on in a
     * copy, so an early return leaves previousSnapshotAttributes unchanged.
     */
    private fun incrementalSnapshot(
        viewNodeTree: Z2,
        startTime: Long,
    ) {
        val previousTree = replayState.b ?: return
        val trees1 = listOf(previousTree)
        val trees2 = listOf(viewNodeTree)

        // calculate diffs and prepare Data object as in JS
        val diffResult = mutableListOf<Q1>()
        val updatedTransformedAttributes = previousSnapshotAttributes.toMutableMap()
        sessionReplayLogger.a(T3.a)

        // Diff the previous and the current tree into added, removed and changed nodes.
        // An empty result means nothing changed, so no incremental snapshot is stored.
        val (items, removes, changes) = g2.a(trees1, trees2)

        if (items.isEmpty() && removes.isEmpty() && changes.isEmpty()) {
            sessionReplayLogger.a(U3.a)
            return
        }

        // Each added node becomes an add entry with its parent ID, or M2.b() when it has none.
        // Without transform, its attributes are recorded by hand so later diffs have a baseline.
        val adds =
            items
                .map { item ->
                    val transformedItem: f3 =
                        if (internalOptions.transform) {
                            transformer.a(item, diffResult, false, updatedTransformedAttributes)
                        } else {
                            updatedTransformedAttributes[item.a()] = S4.a(item, diffResult)
                            item
                        }
                    F2(
                        transformedItem,
                        item.t() ?: M2.b(),
                        item.s(),
                    )
                }

        // Removed nodes lose their attribute entries, so a node that reappears is compared from
        // scratch.
        val finalRemoves =
            removes.map {
                updatedTransformedAttributes.remove(it.a())
                m3(
                    it.a(),
                    it.t(),
                )
            }

        // Each pair is destructured as (item2, item1). item1 gives the ID and the new attributes,
        // and item2 is only the fallback for old attributes. Old {a=1, b=2} against new {a=1, b=3,
        // c=4} gives updates {b=3, c=4}. Old {a=1, b=2} against new {a=1} gives {b=null}. Pairs
        // with no updates become null and are filtered out.
        val attributeChanges = changes.map { (item2, item1) ->
            val oldAttributes = previousSnapshotAttributes[item1.a()] ?: S4.a(item2, ArrayList())
            val newAttributes = S4.a(item1, diffResult)

            // Create a set of insertions for attributes whose value differs from the previous one
            val insertions =
                newAttributes
                    .filterKeys { oldAttributes[it] != newAttributes[it] }

            // Just like in JS, check if there have been any attributes removed from the previous version of the node
            val removedAttributeMap =
                oldAttributes.filterValues { it != null } // Filter to get attributes that are not already null
            val attributesToRemove = removedAttributeMap.keys - newAttributes.keys

            // Add any attributes that have been removed to the updates map, setting their value to null, the equivalent of `undefined` in JS
            val updates =
                insertions.toMutableMap().apply {
                    attributesToRemove.forEach { key ->
                        put(key, null)
                    }
                }
            // The new attributes become the node's baseline even when no mutation is emitted.
            updatedTransformedAttributes[item1.a()] = newAttributes

            val mutation =
                if (updates.isNotEmpty()) {
                    G2(item1.a(), updates)
                } else {
                    null
                }
            mutation
        }.filterNotNull()

        // New images are sent as added style text under parent ID 1, the style node fullSnapshot
        // creates when transform is on. Seen image IDs are skipped.
        val imageUpdates =
            diffResult.mapNotNull { update ->
                if (!existingImageIdentifiers.contains(update.a)) {
                    existingImageIdentifiers.add(update.a)
                    val styleId = f2.a()
                    F2(
                        n3(
                            S4.a(update.b, update.a),
                            styleId,
                        ),
                        1,
                        null,
                    )
                } else {
                    null
                }
            }

        // A non-empty diff can still produce nothing, for example when every changed pair has
        // identical attributes. No event is stored then.
        if (adds.isEmpty() && finalRemoves.isEmpty() && attributeChanges.isEmpty() && imageUpdates.isEmpty()) {
            sessionReplayLogger.a(V3.a)
            return
        }

        val incrementalData =
            R2(
                adds + imageUpdates,
                finalRemoves,
                attributeChanges,
            )

        val mutationEvent =
            S2(
                incrementalData,
                startTime,
                snapshotSequence.incrementAndGet(),
            )
        val logger = logger
        if (internalOptions.logPayloads && internalOptions.pack && logger != null) {
            val prettyPayload = prettyGson.toJson(mutationEvent)
            logger.debug(prettyPayload)
        }

        storeEventsForSession(listOf(mutationEvent))

        // The attribute baseline is swapped in only after the mutation event has been queued.
        previousSnapshotAttributes.clear()
        previousSnapshotAttributes.putAll(updatedTransformedAttributes)
    }

    /**
     * On API 30 and later it reads the current window's bounds. Earlier versions use the display's
     * real size, which includes system decorations.
     */
    private fun getScreenDimensions(): Point {
        val point = Point()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = windowManager.currentWindowMetrics
            val bounds = windowMetrics.bounds
            point.x = bounds.width()
            point.y = bounds.height()
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getRealSize(point)
        }
        return point
    }

    private val onTouchEventListener: OnTouchEventListener
        get() = S3(this)

    /**
     * Each event is sent as its own WRITE message, in list order. trySend does not suspend, and
     * its result is not checked, so a send the channel refuses loses that event.
     */
    fun storeEventsForSession(events: List<N2>) {
        events.forEach { event ->
            uploadPipeline.f.trySend(K5(L5.WRITE, event))
        }
    }

    private fun uploadReplayEvents() {
        try {
            uploadPipeline.f.trySend(K5(L5.FLUSH, null))
        } catch (t: Throwable) {
            Diagnostics.trackError(t, "uploadReplayEvents")
            sessionReplayLogger.a(t, D4(t))
        }
    }

    /**
     * Only opt-out and the capture flag are checked. A flush is queued even when stopped or not
     * sampled, and it runs after earlier background tasks.
     */
    fun flush() {
        if (optOut || !captureEnabled) {
            return
        }

        backgroundProcessor.submit {
            uploadReplayEvents()
        }
    }

    fun eventToJson(event: N2): String = gson.toJson(event)

    fun onConfigChangedHandler(
        oldConfig: SessionReplayConfig,
        newConfig: SessionReplayConfig,
    ) {
        // Remote privacy config takes precedence over local privacy config
        // A null masking level means there is no remote config masking level
        val oldRemoteMaskingLevel = oldConfig.privacyConfig?.maskLevel
        val newRemoteMaskingLevel = newConfig.privacyConfig?.maskLevel
        val remoteMaskingLevelChanged = oldRemoteMaskingLevel != newRemoteMaskingLevel

        if (remoteMaskingLevelChanged) {
            // The assignment and the apply run on the background thread, so they are ordered with
            // snapshot processing and privacy setter updates.
            backgroundProcessor.submit {
                remotePrivacyConfig = newConfig.privacyConfig
                applyPrivacyConfig(getResolvedPrivacyConfig())
            }
        }

        // A null sample rate keeps the current sampler. A new rate replaces both sampleRate and
        // the sampler on the calling thread. Each applied field then realigns Compose capture.
        if (newConfig.samplingConfig != null) {
            if (newConfig.samplingConfig?.sampleRate != null) {
                sampleRate = newConfig.samplingConfig?.sampleRate ?: 0.0
                sampler = x3(newConfig.samplingConfig?.sampleRate ?: 0.0)
                syncComposeCaptureState()
            }
            if (newConfig.samplingConfig?.captureEnabled != null) {
                captureEnabled = newConfig.samplingConfig?.captureEnabled ?: true
                syncComposeCaptureState()
            }
        }
    }

    /**
     * A custom URL always wins. Otherwise EU selects the EU endpoint, and every other zone selects
     * the default endpoint.
     */
    fun getServerUrl(serverZone: ServerZone): String {
        // If the custom server url is set, use it
        if (serverUrl != null) {
            return serverUrl!!
        }
        // Otherwise, the [serverZone] determine the default url to use (EU or US)
        return if (serverZone == ServerZone.EU) {
            "https://api-sr.eu.amplitude.com/sessions/v2/track"
        } else {
            "https://api-sr.amplitude.com/sessions/v2/track"
        }
    }

    /**
     * "1700" is valid, while "0" and "-1" are not. "abc" is valid, and the empty string is not.
     */
    private fun isSessionIdValid(): Boolean {
        // If the sessionId parses to a number, it must be positive.
        // If the sessionId was purposefully set to a non-numeric sessionId (like "sessionId"),
        // let it through as long as it is not empty.
        return customSessionId.toLongOrNull()?.let { sessionIdLong ->
            sessionIdLong > 0
        } ?: (customSessionId.isNotEmpty())
    }

    /**
     * Keep Compose capture state aligned with the Session Replay capture gates.
     *
     * When capture turns from active to inactive, or when [clearCaptures] is set,
     * the cached Compose captures are cleared on the main thread.
     */
    fun syncComposeCaptureState(clearCaptures: Boolean = false) {
        // The previous value is read before the lock and the new value written under it. Moving
        // from active to inactive, or an explicit clearCaptures, drops the cached Compose
        // captures.
        val newValue = isComposeCaptureActive()
        val previousValue = p0.b
        synchronized(p0.a) {
            p0.b = newValue
        }
        val didTransitionToInactive = previousValue && !newValue
        if (clearCaptures || didTransitionToInactive) {
            clearComposeCapturesOnMain()
        }
    }

    /**
     * Uses the same gates as shouldRecord but without logging, so it can run often.
     */
    private fun isComposeCaptureActive(): Boolean =
        isStarted.get() &&
            !lowMemoryMode &&
            captureEnabled &&
            !optOut &&
            isSessionIdValid() &&
            sampler.a(customSessionId)

    /**
     * Clears directly when already on the main thread, otherwise posts the same four clears to the
     * main looper.
     */
    private fun clearComposeCapturesOnMain() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            O0.a.clear()
            O0.b.clear()
            O0.c.clear()
            O0.d.clear()
        } else {
            Handler(Looper.getMainLooper()).post {
                O0.a.clear()
                O0.b.clear()
                O0.c.clear()
                O0.d.clear()
            }
        }
    }

    /**
     * An UNKNOWN status, when no ActivityManager is available, keeps the previous mode. Otherwise
     * the system's lowMemory flag sets or clears it.
     */
    private fun checkMemory() {
        val activityManager =
            application.get()?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        val memoryStatus =
            when (activityManager) {
                null -> {
                    b2.UNKNOWN
                }
                else -> {
                    val memInfo = ActivityManager.MemoryInfo()
                    activityManager.getMemoryInfo(memInfo)
                    if (memInfo.lowMemory) {
                        b2.LOW
                    } else {
                        b2.OK
                    }
                }
            }

        lowMemoryMode =
            when (memoryStatus) {
                b2.UNKNOWN -> lowMemoryMode
                b2.OK -> false
                b2.LOW -> true
            }
    }

    /**
     * diagnosticsSent is cleared first so the new session can log diagnostics. Low memory mode is
     * rechecked only while active, and leaving it is logged. Both view managers run y1, remote
     * config is fetched again, Compose capture is realigned and storage cleanup is queued. Then
     * the replay ID is rebuilt from the IDs callers have already updated.
     */
    private fun resetSessionReplaySession() {
        diagnosticsSent.set(false)

        if (lowMemoryMode) {
            checkMemory()
            syncComposeCaptureState()
            if (!lowMemoryMode) {
                sessionReplayLogger.c(h4.a)
            }
        }

        @Suppress("UNCHECKED_CAST")
        webViewManager.b.launch(
            webViewManager.c,
            block = y1(webViewManager, null) as suspend CoroutineScope.() -> Unit,
        )

        @Suppress("UNCHECKED_CAST")
        flutterViewManager.b.launch(
            flutterViewManager.c,
            block = y1(flutterViewManager, null) as suspend CoroutineScope.() -> Unit,
        )

        configManager.fetchRemoteConfig(
            context,
            library,
            i4(this),
        )

        syncComposeCaptureState()

        storageCleanup()

        // Set a new sessionReplayId
        sessionReplayId = getSessionReplayId()

        sessionReplayDispatchers.a(
            j4(this, null),
        )

        // compareAndSet ensures one diagnostics event per reset. Nothing is logged while recording
        // is stopped.
        if (isStarted.get() && diagnosticsSent.compareAndSet(false, true)) {
            logDiagnosticsSnapshot()
        }
    }

    private fun storageCleanup() {
        sessionReplayDispatchers.a(v4(this, null))
    }

    private fun getSessionReplayId(): String = "$deviceId/$customSessionId"

    /**
     * Logs a diagnostic snapshot after a delay to ensure all async components are ready.
     *
     * Creates a snapshot of SDK state including configuration, network conditions,
     * storage status, and error counts.
     *
     * Scheduled with 1-second delay to allow components to initialize.
     */
    fun logDiagnosticsSnapshot() {
        // The one-second delay runs on the single background thread, after tasks queued earlier.
        // Errors are logged instead of being lost in the Future.
        backgroundProcessor.schedule({
            try {
                val snapshot = createDiagnosticsSnapshot()
                val payload = I2(snapshot)
                val event =
                    J2(
                        System.currentTimeMillis(),
                        snapshotSequence.incrementAndGet(),
                        payload,
                    )
                storeEventsForSession(listOf(event))
            } catch (e: Throwable) {
                sessionReplayLogger.a(e, W3(e))
            }
        }, 1, TimeUnit.SECONDS)
    }

    private fun createDiagnosticsSnapshot(): n1 {
        // Heap figures come from the Runtime. With a 512 MB max, 200 MB total and 50 MB free, used
        // is 150 MB and available is 362 MB.
        val runtime = Runtime.getRuntime()
        val maxLimitBytes = runtime.maxMemory()
        val heapUsedBytes = runtime.totalMemory() - runtime.freeMemory()
        val availableBytes = runtime.maxMemory() - heapUsedBytes

        val storedBytes = storage.b()
        // Storing 50,000,000 bytes against a 100,000,000 limit gives 50.0. A limit of zero or less
        // reports 0.0 instead of dividing.
        val usagePercentage = if (storageLimitBytes > 0) {
            (storedBytes.toDouble() / storageLimitBytes.toDouble()) * 100.0
        } else {
            0.0
        }

        val config =
            m1(
                sampleRate.toDouble(),
                viewCache.b.maskLevel?.name ?: "unknown",
                lowMemoryMode,
                storageLimitBytes,
                bandwidthThrottler.b,
            )

        val osVer = Build.VERSION.SDK_INT

        return n1(
            customSessionId,
            library,
            osVer,
            U0.a.value,
            qualityProfile.name,
            hardwareInfo.a,
            hardwareInfo.b,
            hardwareInfo.c,
            hardwareInfo.d,
            Build.MANUFACTURER,
            config,
            storedBytes,
            usagePercentage,
            maxLimitBytes,
            availableBytes,
            storage.a().sumOf { sessionId ->
                (storage.b(sessionId)?.size ?: 0).toLong()
            },
            uploadPipeline.i.get().takeIf { it > 0 },
            uploadPipeline.j.get(),
            Diagnostics.lastError,
            bandwidthThrottler.a(),
            bandwidthThrottler.e,
        )
    }

    companion object {
        private const val DATA_BLOCK_STORAGE_KEY = "replay-sequence"
        private const val DATA_BLOCK_URI_VERSION = "v2"
        private const val AMPLITUDE_SR_ID = "[Amplitude] Session Replay ID"
        private const val DEBOUNCER_DELAY_MS = 100L
        private const val CONSOLE_PLUGIN_NAME = "rrweb/console@1"
        /**
         * Tag of the synthetic root node that captureSnapshot builds above all captured window
         * trees.
         */
        private const val SR_ROOT = "sr_root"
    }
}
