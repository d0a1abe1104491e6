/*
 * Records one app session as replay events. It tracks device and session identity, hooks every
 * root window for pre-draw and touch callbacks, captures the visible view trees and stores meta,
 * full snapshot and mutation events in the sequence store, after which a flush is scheduled on the
 * upload pipeline. Capture requests go through the debouncer's channel and walk views on the main
 * thread; encoding, diffing and storing then run on one background thread, which alone changes the
 * diff baseline. Identity changes all end in resetSessionReplaySession, remote config changes in
 * onConfigChangedHandler, and isRecording gates captures, logs and queued stores.
 */
package com.amplitude.android.sessionreplay

import android.app.Application
import android.content.Context
import android.graphics.Point
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver.OnPreDrawListener
import android.view.Window
import android.view.WindowManager
import com.amplitude.AnalyticsClient
import com.amplitude.AttachToViewAction
import com.amplitude.CaptureDisabledMessage
import com.amplitude.ClearRegistriesAction
import com.amplitude.ConfigChangedHandlerRef
import com.amplitude.CoroutineOwner
import com.amplitude.FlushScheduler
import com.amplitude.FlutterViewRegistry
import com.amplitude.IdGenerator
import com.amplitude.JsonSerializer
import com.amplitude.LifecycleController
import com.amplitude.LogThresholdLog
import com.amplitude.MetaEvent
import com.amplitude.MetaEventLogMessage
import com.amplitude.NetworkListenerManager
import com.amplitude.OptOutLog
import com.amplitude.PluginReplayEvent
import com.amplitude.RRConsolePayload
import com.amplitude.RRPluginData
import com.amplitude.RREventStore
import com.amplitude.RecordingEvent
import com.amplitude.ReplayEventType
import com.amplitude.RemoteConfigProvider
import com.amplitude.RenderNodeParent
import com.amplitude.ReplayFlags
import com.amplitude.ReplaySequenceIdStore
import com.amplitude.ReplayState2
import com.amplitude.ResolvedConfig
import com.amplitude.SampleRateOptOutMessage
import com.amplitude.SessionReplayDelegates
import com.amplitude.SessionReplayLogger
import com.amplitude.SessionReplayScope
import com.amplitude.SessionReplayStopper
import com.amplitude.SessionReplayTouchListener
import com.amplitude.SessionSampler
import com.amplitude.ShutdownAction
import com.amplitude.StartSessionCoroutine
import com.amplitude.StorageLimitEnforcer
import com.amplitude.UiChangeSnapshot
import com.amplitude.UploadLimiter
import com.amplitude.UploadRequestBuilder
import com.amplitude.ViewMaskUtils
import com.amplitude.ViewsListProvider
import com.amplitude.WindowManagerProvider
import com.amplitude.WireframeConverter
import com.amplitude.CssStyleBuilder
import com.amplitude.AttributesPayload
import com.amplitude.BackCompatFullSnapshotEvent
import com.amplitude.ElementNode
import com.amplitude.IncrementalSnapshotMessage
import com.amplitude.LatencySkipLog
import com.amplitude.MutationData
import com.amplitude.MutationEvent
import com.amplitude.NoChangeSkipMessage
import com.amplitude.NoPayloadChangeLog
import com.amplitude.NodeIdPair
import com.amplitude.NodeLink
import com.amplitude.ProcessingLatencyMessage
import com.amplitude.ProcessingSnapshotMessage
import com.amplitude.ReplayCollections
import com.amplitude.RootNodeMissingException
import com.amplitude.SnapshotCompleteMessage
import com.amplitude.SnapshotErrorMessage
import com.amplitude.SnapshotResultLog
import com.amplitude.TaggedHash
import com.amplitude.TextNode
import com.amplitude.TreeDiff
import com.amplitude.ViewIdCounter
import com.amplitude.ViewNode
import com.amplitude.ViewNodeInfo
import com.amplitude.ViewNodeWrapper
import com.amplitude.android.sessionreplay.config.PrivacyConfig
import com.amplitude.android.sessionreplay.config.RecordLogLevel
import com.amplitude.android.sessionreplay.config.RecordLogOptions
import com.amplitude.android.sessionreplay.config.RemoteConfigManager
import com.amplitude.android.sessionreplay.config.SessionReplayConfig
import com.amplitude.android.sessionreplay.internal.InternalOptions
import com.amplitude.common.Logger
import com.amplitude.core.ServerZone
import curtains.Curtains
import curtains.OnRootViewsChangedListener
import curtains.onDecorViewReady
import curtains.phoneWindow
import curtains.touchEventInterceptors
import curtains.windowAttachCount
import java.lang.ref.WeakReference
import java.util.AbstractMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * One replay instance built by the graph: session state, the start/stop/shutdown lifecycle and the
 * hand-off of recorded events to storage. The positional constructor matches
 * SessionReplayInternalFactory.
 */
class SessionReplayInternal internal constructor(
    internal val config: ResolvedConfig,
    internal val remoteConfigManager: RemoteConfigManager,
    val context: Context,
    val apiKey: String,
    sampleRate: Double,
    val serverZone: ServerZone,
    deviceId: String?,
    val internalOptions: InternalOptions,
    privacyConfig: PrivacyConfig,
    val uiChangeCallback: Function0<*>?,
    val recordLogOptions: RecordLogOptions,
    @JvmField internal val bandwidthThrottler: UploadLimiter,
    internal val storage: ReplaySequenceIdStore,
    internal val debugServer: ReplayState2,
    internal val flutterViewManager: FlutterViewRegistry,
    internal val prettyGson: JsonSerializer,
    @JvmField val logger: Logger?,
    internal val gson: JsonSerializer,
    internal val transformer: CssStyleBuilder,
    internal val debouncer: SessionReplayScope,
    internal val sessionReplayDispatchers: RemoteConfigProvider,
    val sessionReplayLogger: SessionReplayLogger,
    internal val sessionReplayServer: UploadRequestBuilder,
    internal val snapshot: WireframeConverter,
    internal val sequenceIdStore: ReplaySequenceIdStore,
    @JvmField internal val replayState: ReplayState2,
    internal val networkListenerManager: NetworkListenerManager,
    internal val viewCache: IdGenerator,
    internal val webViewManager: RREventStore,
) {
    @Volatile
    private var currentDeviceId: String? = deviceId

    /**
     * Setting an equal value does nothing; any other value, null included, starts a new session. A
     * null device id makes the replay id null and isRecording false, so nothing is recorded until
     * one is set.
     */
    var deviceId: String?
        get() = currentDeviceId
        set(value) {
            if (value == currentDeviceId) return
            currentDeviceId = value
            resetSessionReplaySession()
        }

    /**
     * The session id as given (a number as text, or a custom id); a change starts a new session.
     */
    @Volatile
    var customSessionId: String = sequenceIdStore.fallbackKey
        set(value) {
            // customSessionId starts as the store's fallbackKey, and resetSessionReplaySession
            // writes each new id back to fallbackKey, so the two stay equal; an equal value
            // returns before any reset.
            if (value == field) return
            field = value
            resetSessionReplaySession()
        }

    /**
     * Non-numeric custom ids read as -1, e.g. "abc" gives -1 and "42" gives 42. Setting stores the
     * decimal text through the customSessionId setter, so a different value resets the session.
     */
    var sessionId: Long
        get() = customSessionId.toLongOrNull() ?: -1L
        set(value) {
            customSessionId = value.toString()
        }

    @Volatile
    var optOut: Boolean = config.optOut
        set(value) {
            // Equal values return early. Opting out turns Compose capture off through
            // syncComposeCaptureState, and storeEventsForSession drops every later batch while the
            // flag is set.
            if (field == value) return
            field = value
            syncComposeCaptureState()
            // Opting back in while started asks for a new snapshot.
            if (!value && isStarted.get()) submitSnapshot()
        }

    @Volatile
    var privacyConfig: PrivacyConfig = privacyConfig
        set(value) {
            // There is no equality check here: every assignment recomputes the mask and requests a
            // snapshot, even for the same config.
            field = value
            // The remote mask level, when set, still wins over the local one.
            val remoteLevel = remoteConfig?.privacyConfig?.maskLevel
            viewCache.privacyConfig = if (remoteLevel != null) PrivacyConfig(remoteLevel) else value
            // Flutter masking is copied from whatever the view cache ended up with, so a remote
            // override applies to both.
            flutterViewManager.maskLevel = viewCache.privacyConfig.maskLevel
            submitSnapshot()
        }

    /**
     * Once set, getServerUrl returns this for every zone; nothing here clears it.
     */
    private var serverUrl: String? = null
    private var remoteConfig: SessionReplayConfig? = null
    private val localSampleRate: Double = sampleRate
    /**
     * Replaced in onConfigChangedHandler from the resolved rate; localSampleRate keeps the
     * constructor value as the fallback when remote config has no rate.
     */
    private var sampler = SessionSampler(sampleRate)
    /**
     * Computed during construction from deviceId and customSessionId, which are declared, and so
     * initialized, above this line; placed before them it would read uninitialized fields.
     */
    private var sessionReplayId: String? = getSessionReplayId()

    val startMutex = Mutex()
    val isStarted = AtomicBoolean(false)
    val isShutdown = AtomicBoolean(false)
    /**
     * Counter stamped on every stored event; fullSnapshot takes two values, one for the meta event
     * and one for the snapshot, so stored events carry increasing numbers in capture order.
     */
    @JvmField val snapshotSequence = AtomicLong()
    /**
     * recordLogCount and lastLogIdentifier are touched only inside recordLog's background tasks,
     * which run one at a time.
     */
    private val recordLogCount = AtomicInteger(0)
    private var lastLogIdentifier: String? = null
    /**
     * previousTree, fullSnapshotSize and the two collections below form the diff baseline; only
     * code running on backgroundProcessor changes them.
     */
    private var previousTree: RenderNodeParent? = null
    /**
     * Written by storeEventsForSession on whatever thread calls it and cleared by a background
     * task on reset, then read on the background thread to choose between full and incremental
     * snapshots.
     */
    @Volatile
    private var fullSnapshotStored = false
    private var fullSnapshotSize: Point? = null
    /**
     * Image keys already turned into CSS since the last full snapshot; add returning false filters
     * out repeats.
     */
    private val existingImageIdentifiers = HashSet<String>()
    /**
     * Node id to the style map last sent for it, used as the old side when attribute changes are
     * diffed.
     */
    private val previousSnapshotAttributes = mutableMapOf<Int, Map<String, Any?>>()

    /**
     * One daemon thread, so queued store, log and snapshot tasks run in submit order and do not
     * keep the process alive; it is created on first use.
     */
    val backgroundProcessor: ScheduledExecutorService by lazy {
        Executors.newSingleThreadScheduledExecutor {
            Thread(it).apply {
                name = "amp-session-replay-background"
                isDaemon = true
            }
        }
    }

    internal val uploadPipeline = CoroutineOwner(this, storage, sessionReplayDispatchers, sessionReplayLogger, bandwidthThrottler)

    @Suppress("UNCHECKED_CAST")
    internal val sessionReplayFeatures: List<LifecycleController> by lazy {
        ViewsListProvider(this).invoke() as List<LifecycleController>
    }

    private val application = WeakReference(context.applicationContext as? Application)
    private val windowManager: WindowManager by lazy(WindowManagerProvider(this))
    /**
     * Decor view to its pre-draw listener: a key here means the view is attached, and the value is
     * the exact listener detachFromView must remove. Insertion order fixes the order of child
     * trees in a capture.
     */
    private val decorViews = LinkedHashMap<View, OnPreDrawListener>()
    private val touchListener by lazy { SessionReplayTouchListener(this) }
    /**
     * Held in a field so detachAllListeners removes the same instance that attachAllListeners
     * added.
     */
    private val onRootViewsChangedListener = OnRootViewsChangedListener { view, added ->
        if (added) rootViewAdded(view) else rootViewRemoved(view)
    }

    /**
     * Runs after all property initializers above, so uploadPipeline, the lazy fields and the
     * listeners exist before start can run.
     */
    init {
        networkListenerManager.analyticsClient = AnalyticsClient(this)
        // WebView and Flutter content hands its converted events to this session's store.
        webViewManager.eventSink = com.amplitude.StoreEventsReference(this)
        flutterViewManager.eventSink = com.amplitude.StoreEventsFunction(this)
        remoteConfigManager.fetchRemoteConfig(ConfigChangedHandlerRef(this))
        if (config.autoStart) {
            start()
        }
    }

    fun start() {
        // Main.immediate runs the start at once when already on the main thread and queues it
        // otherwise; stop works the same way.
        sessionReplayDispatchers.launch(Dispatchers.Main.immediate) {
            StartSessionCoroutine(this@SessionReplayInternal).run()
        }
    }

    fun stop() {
        sessionReplayDispatchers.launch(Dispatchers.Main.immediate) {
            SessionReplayStopper(this@SessionReplayInternal)()
        }
    }

    fun shutdown() {
        // getAndSet lets only the first caller run ShutdownAction, even under concurrent calls;
        // since isRecording checks isShutdown, nothing is recorded afterwards.
        if (isShutdown.getAndSet(true)) return
        ShutdownAction(this)()
    }

    /**
     * A null argument leaves that value unchanged; a new session starts once if either changed.
     */
    fun setSessionAndDeviceId(sessionId: Long? = null, deviceId: String? = null) {
        // Values equal to the current ones become null, e.g. sessionId 42 while customSessionId is
        // "42" counts as no change, so the call can return without a reset.
        val newSessionId = sessionId?.toString()?.takeIf { it != customSessionId }
        val newDeviceId = deviceId?.takeIf { it != this.deviceId }
        if (newSessionId == null && newDeviceId == null) return
        if (newDeviceId != null) {
            // The backing field is written directly so the deviceId setter's own reset is skipped;
            // the single reset then comes from customSessionId's setter or from the else branch.
            currentDeviceId = newDeviceId
        }
        if (newSessionId != null) {
            customSessionId = newSessionId
        } else {
            resetSessionReplaySession()
        }
    }

    fun setServerUrl(serverUrl: String) {
        this.serverUrl = serverUrl
    }

    fun getServerUrl(serverZone: ServerZone): String {
        serverUrl?.let { return it }
        // EU selects the EU host; every other zone gets the default host.
        return if (serverZone == ServerZone.EU) {
            "https://api-sr.eu.amplitude.com/sessions/v2/track"
        } else {
            "https://api-sr.amplitude.com/sessions/v2/track"
        }
    }

    fun flush() {
        // Nothing is flushed while opted out or while remote config turns capture off.
        if (optOut || !getResolvedCaptureEnabled()) return
        sessionReplayFeatures.forEach { it.flush() }
    }

    val sessionReplayProperties: Map<String, Any?>
        get() {
            val properties = mutableMapOf<String, Any?>()
            // A new map on each read; e.g. while recording with device "d" and session "42" it has
            // one entry whose value is "d/42".
            val id = sessionReplayId
            // Empty unless this session is recorded and has a device id.
            if (isRecording() && id != null) {
                properties[AMPLITUDE_SR_ID] = id
            }
            return properties
        }

    /**
     * A remote value, when present, replaces the local one; with no remote value capture counts as
     * enabled.
     */
    fun getResolvedSampleRate(): Double = remoteConfig?.samplingConfig?.sampleRate ?: localSampleRate

    fun getResolvedCaptureEnabled(): Boolean = remoteConfig?.samplingConfig?.captureEnabled ?: true

    fun isSessionInSample(sessionId: String): Boolean = sampler.isSessionSampled(sessionId)

    /**
     * Decides whether the current session is recorded: started, capture enabled, not opted out,
     * a device id and a valid session id, and the session in the sample.
     */
    fun isRecording(): Boolean {
        // The check order fixes which debug message is logged: capture disabled first, then
        // opt-out (only for a valid session id), then sampling; a missing device id or an invalid
        // session id logs nothing.
        if (!isStarted.get() || isShutdown.get()) return false
        if (!getResolvedCaptureEnabled()) {
            sessionReplayLogger.debugLazy(CaptureDisabledMessage(this))
            return false
        }
        if (optOut) {
            if (isSessionIdValid()) sessionReplayLogger.debugLazy(OptOutLog(this))
            return false
        }
        if (deviceId == null || !isSessionIdValid()) return false
        if (!isSessionInSample(customSessionId)) {
            sessionReplayLogger.debugLazy(SampleRateOptOutMessage(this))
            return false
        }
        return true
    }

    /**
     * Numeric ids must be positive; other text counts when non-empty. E.g. "0" and "-5" are
     * invalid, "abc" is valid and "" is invalid.
     */
    private fun isSessionIdValid(): Boolean =
        customSessionId.toLongOrNull()?.let { it > 0 } ?: customSessionId.isNotEmpty()

    /**
     * Turns Compose capture on while this session records; clears the captured layers when it
     * turns off, or always when [reset] is set.
     */
    fun syncComposeCaptureState(reset: Boolean = false) {
        val previous = ReplayFlags.enabled
        val active = isRecording()
        ReplayFlags.enabled = active
        if (reset || (previous && !active)) {
            // The clear is posted to the main looper, so it runs later on the main thread rather
            // than on the caller's thread.
            android.os.Handler(android.os.Looper.getMainLooper()).post(ClearRegistriesAction)
        }
    }

    fun onConfigChangedHandler(oldConfig: SessionReplayConfig?, newConfig: SessionReplayConfig) {
        // The sampler is rebuilt on every config because the resolved rate may have changed.
        remoteConfig = newConfig
        sampler = SessionSampler(getResolvedSampleRate())
        // The remote mask level wins over the local one.
        val remoteLevel = newConfig.privacyConfig?.maskLevel
        // The mask is recomputed only when the remote mask level changes; a null old config counts
        // as no level, so a first config without a mask level leaves the local mask as it is.
        if (remoteLevel != oldConfig?.privacyConfig?.maskLevel) {
            viewCache.privacyConfig = if (remoteLevel != null) PrivacyConfig(remoteLevel) else privacyConfig
            flutterViewManager.maskLevel = viewCache.privacyConfig.maskLevel
            submitSnapshot()
        }
        syncComposeCaptureState()
    }

    /**
     * Splits a storage key "<prefix>.v2.<base64 session id>.<sequence>" into session id and
     * sequence; null for any other key.
     */
    fun parseDataBlockUri(prefix: String, key: String): Map.Entry<String, Int>? {
        // Splitting on dots means a prefix that contains a dot never matches, because the part
        // count is no longer 4. E.g. prefix "p" and key "p.v2.<id>.7" give the decoded id and 7,
        // while "p.v2.<id>.x" gives null.
        val parts = key.split(".")
        if (parts.size != 4 || parts[0] != prefix || parts[1] != DATA_BLOCK_URI_VERSION) return null
        val sessionId = try {
            String(Base64.decode(parts[2], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP), Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            return null
        }
        return AbstractMap.SimpleImmutableEntry(sessionId, parts[3].toIntOrNull() ?: return null)
    }

    fun storeEventsForSessionInBackgroundQueue(events: List<Any>) {
        // isRecording is checked on the caller's thread at submit time; the write happens later,
        // in order with the other background tasks.
        if (!isRecording()) return
        backgroundProcessor.submit { storeEventsForSession(events) }
    }

    /**
     * Until the session's full snapshot is stored, events of the gated types are dropped.
     */
    fun storeEventsForSession(events: List<Any>) {
        // Opt-out is checked again here because callers such as fullSnapshot run later on the
        // background thread.
        if (optOut) return
        events.forEach {
            val type = (it as? RecordingEvent)?.type
            // The gate opens as soon as a full snapshot passes through this loop, so events after
            // it in the same list are kept.
            if (type == ReplayEventType.FullSnapshot.value) fullSnapshotStored = true
            // return@forEach skips only this event; the rest of the list is still processed.
            if (!fullSnapshotStored && type in GATED_UNTIL_FULL_SNAPSHOT) return@forEach
            storage.write(it)
        }
        // Runs after every batch, even when all events were dropped: the storage limit is enforced
        // first, then a flush is scheduled.
        sessionReplayDispatchers.launchTask {
            StorageLimitEnforcer(this@SessionReplayInternal).enforce()
            FlushScheduler(uploadPipeline)()
        }
    }

    fun recordLog(level: RecordLogLevel, message: String?, timestamp: Long = System.currentTimeMillis()) {
        if (!isRecording()) return
        backgroundProcessor.submit {
            val identifier = "$deviceId/$customSessionId"
            // The count is kept per session and device.
            if (lastLogIdentifier != identifier) {
                recordLogCount.set(0)
                lastLogIdentifier = identifier
            }
            // getAndIncrement counts rejected logs too; with a threshold of 3, the first three
            // logs of a session are stored (counts 0, 1, 2) and every later one only produces a
            // debug message.
            if (recordLogCount.getAndIncrement() >= recordLogOptions.logCountThreshold) {
                sessionReplayLogger.debug(LogThresholdLog(this).buildMessage())
                return@submit
            }
            // Messages are cut to maxMessageLength characters; a null message is stored as the
            // text "null".
            val text = message?.take(recordLogOptions.maxMessageLength) ?: "null"
            val data = RRPluginData(RRConsolePayload(level.rawValue, listOf(text)))
            // This already runs on the background thread, so it calls storeEventsForSession
            // directly rather than queueing again.
            storeEventsForSession(listOf(PluginReplayEvent(timestamp, data, snapshotSequence.incrementAndGet())))
        }
    }

    fun attachAllListeners() {
        try {
            networkListenerManager.registerNetworkListener()
            // The listener is added before the existing roots are walked, so a root added in
            // between is still seen; attachToView's containsKey check keeps a root seen both ways
            // from attaching twice.
            Curtains.onRootViewsChangedListeners += onRootViewsChangedListener
            Curtains.rootViews.forEach { rootViewAdded(it) }
        } catch (e: Throwable) {
            // Coroutine cancellation is rethrown; any other error is reported and swallowed,
            // leaving in place whatever was attached before it.
            if (e is java.util.concurrent.CancellationException) throw e
            Diagnostics.trackError(e, "startup")
            sessionReplayLogger.warn("Failed to attach session replay listeners: ${e.message}")
        }
    }

    fun detachAllListeners() {
        try {
            networkListenerManager.unregisterNetworkListener()
            Curtains.onRootViewsChangedListeners -= onRootViewsChangedListener
            // Iterates a copy of the keys because detachFromView removes entries from decorViews.
            decorViews.keys.toList().forEach { detachFromView(it) }
        } catch (e: Throwable) {
            if (e is java.util.concurrent.CancellationException) throw e
            Diagnostics.trackError(e, "detach all listeners")
        }
    }

    private fun rootViewAdded(rootView: View) {
        // Roots without a phone window are ignored. A root never attached yet waits for its decor
        // view through onDecorViewReady; an attached one attaches now if its decor view exists.
        val window = rootView.phoneWindow ?: return
        if (rootView.windowAttachCount == 0) {
            window.onDecorViewReady(AttachToViewAction(this, window))
        } else {
            attachToView(window.peekDecorView() ?: return, window)
        }
    }

    private fun rootViewRemoved(rootView: View) {
        val decorView = rootView.phoneWindow?.peekDecorView() ?: return
        detachFromView(decorView)
    }

    fun attachToView(decorView: View, window: Window) {
        if (decorViews.containsKey(decorView)) return
        // Every pre-draw of the window requests a capture; returning true lets the draw go ahead.
        val preDrawListener = OnPreDrawListener {
            submitSnapshot()
            true
        }
        decorViews[decorView] = preDrawListener
        decorView.viewTreeObserver.addOnPreDrawListener(preDrawListener)
        // All windows share one touchListener instance, which detachFromView removes from this
        // window's interceptors.
        window.touchEventInterceptors += touchListener
    }

    private fun detachFromView(decorView: View) {
        // A view that was never attached returns here without touching its observer.
        val listener = decorViews.remove(decorView) ?: return
        decorView.viewTreeObserver.removeOnPreDrawListener(listener)
        decorView.phoneWindow?.touchEventInterceptors?.remove(touchListener)
    }

    /**
     * Hands a capture to the debouncer's channel, which runs it on the main thread and drops
     * requests that arrive while one waits.
     */
    fun submitSnapshot() {
        @Suppress("UNCHECKED_CAST")
        (debouncer.taskChannelLazy.value as Channel<() -> Unit>).trySend(UiChangeSnapshot(this))
    }

    /**
     * Walks every visible root view into one node tree under an "sr_root" node and hands it to the
     * background queue; a failed walk asks for another capture.
     */
    fun captureSnapshot() {
        // Syncing first keeps ReplayFlags equal to isRecording before any view is walked.
        syncComposeCaptureState()
        if (!isRecording()) return
        val startTime = System.currentTimeMillis()
        val screenSize = Point()
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getRealSize(screenSize)
        // Only visible decor views become child trees, in the order they were attached.
        val viewTrees = decorViews.keys.filter { ViewMaskUtils.isViewVisible(it) }.map { rootView ->
            try {
                val queue = ArrayDeque<ViewNode>(listOf(ViewNodeInfo(rootView, null, null, null, null, null, 62)))
                var viewNodeTree: RenderNodeParent? = null
                // processNextItem consumes the queue and adds the children it finds; its first
                // node is the root of this tree.
                while (queue.isNotEmpty()) {
                    val node = snapshot.processNextItem(queue)
                    if (viewNodeTree == null) viewNodeTree = node
                }
                // A walk that produced no node fails the same way as one that threw.
                viewNodeTree?.let { Result.success(it) } ?: Result.failure(RootNodeMissingException())
            } catch (e: Throwable) {
                Diagnostics.trackError(e, "Snapshot.create")
                Result.failure(e)
            }
        }
        // One failed tree discards the whole capture; nothing partial is stored, and a new capture
        // is requested.
        viewTrees.firstOrNull { it.isFailure }?.let { result ->
            val log = SnapshotResultLog(Result.failure(result.exceptionOrNull()!!), System.currentTimeMillis() - startTime)
            sessionReplayLogger.errorLazy(log::buildMessage)
            submitSnapshot()
            return
        }
        val childNodes = viewTrees.map { it.getOrThrow() }
        childNodes.forEach { it.siblingIndex = ElementNode.getCounter() }
        val rootNode = RenderNodeParent(
            nodeId = ElementNode.getCounter(), tagName = SR_ROOT, x = 0, y = 0,
            width = screenSize.x, height = screenSize.y, children = childNodes.toMutableList(),
        )
        sessionReplayLogger.debugLazy(SnapshotCompleteMessage(System.currentTimeMillis() - startTime))
        // Encoding and diffing leave the main thread; one bad capture does not stop later ones.
        backgroundProcessor.submit {
            try {
                processSnapshot(rootNode, startTime, screenSize)
            } catch (e: Throwable) {
                Diagnostics.trackError(e, "submitSnapshot")
                sessionReplayLogger.errorWithStack(e, SnapshotErrorMessage(e))
            }
        }
    }

    /**
     * A capture older than 500 ms is dropped; otherwise it is diffed against the last tree when a
     * full snapshot of the same screen size is stored, else recorded as a full snapshot.
     */
    private fun processSnapshot(viewNodeTree: RenderNodeParent, startTime: Long, screenSize: Point) {
        val latency = System.currentTimeMillis() - startTime
        sessionReplayLogger.debugLazy(ProcessingLatencyMessage(latency))
        // Latency includes time queued behind other background tasks; e.g. a capture that waited
        // 600 ms is dropped, and previousTree is left as it was.
        if (latency > 500) {
            sessionReplayLogger.debugLazy(LatencySkipLog(latency)::buildMessage)
            return
        }
        postProcessSnapshot(viewNodeTree)
        // A full snapshot is taken when there is no baseline, when the session has none stored yet
        // (reset clears the flag) or when the screen size differs, as it does after a rotation.
        if (previousTree != null && fullSnapshotStored && fullSnapshotSize == screenSize) {
            incrementalSnapshot(viewNodeTree, startTime)
        } else {
            fullSnapshot(viewNodeTree, screenSize, startTime)
        }
        // The baseline moves on even when the incremental step found nothing to store.
        previousTree = viewNodeTree
    }

    private fun postProcessSnapshot(node: RenderNodeParent) {
        node.resolveResource(sessionReplayLogger, viewCache)
        node.children.forEach { postProcessSnapshot(it) }
    }

    private fun fullSnapshot(viewNodeTree: RenderNodeParent, screenSize: Point, startTime: Long) {
        sessionReplayLogger.debugLazy(ProcessingSnapshotMessage())
        // The meta event takes the next sequence number, and the snapshot event takes the one
        // after it.
        val metaEvent = MetaEvent(screenSize.x, screenSize.y, startTime, "android://${context.packageName}", snapshotSequence.incrementAndGet())
        sessionReplayLogger.debugLazy(MetaEventLogMessage(this, metaEvent))
        // A full snapshot restarts both baselines: every image is sent again.
        existingImageIdentifiers.clear()
        previousSnapshotAttributes.clear()
        val images = ArrayList<TaggedHash>()
        val bodyNode = transformer.buildNode(viewNodeTree, images, true, previousSnapshotAttributes)
        // buildNode collects every image the tree uses; only the first entry for each key becomes
        // a CSS rule.
        val imageCss = images.filter { existingImageIdentifiers.add(it.key) }
            .joinToString("\n") { CssStyleBuilder.backgroundImageRule(it.hashed, it.key) }
        // With transform on, the tree is wrapped in html, head, style and body nodes, with the
        // image CSS as the style's text; otherwise the raw tree is stored.
        // existingImageIdentifiers is filled either way, so later incremental snapshots do not
        // resend these images.
        val snapshotData: ViewNodeWrapper = if (internalOptions.transform) {
            val style = ElementNode(1, "style", childNodes = mutableListOf(TextNode(imageCss, nextNodeId())))
            val head = ElementNode(nextNodeId(), "head", childNodes = mutableListOf(style))
            val body = ElementNode(ElementNode.getVersion(), "body", childNodes = mutableListOf(bodyNode))
            ElementNode(nextNodeId(), "html", childNodes = mutableListOf(head, body))
        } else {
            viewNodeTree
        }
        val event = BackCompatFullSnapshotEvent(snapshotData, startTime, snapshotSequence.incrementAndGet(), nextNodeId())
        if (internalOptions.logPayloads && internalOptions.pack) logger?.debug(prettyGson.toJson(event))
        // Storing and setting both flags happen inside replayState's monitor, so code locking the
        // same object sees them change together.
        synchronized(replayState) {
            storeEventsForSession(listOf(metaEvent, event))
            fullSnapshotStored = true
            fullSnapshotSize = screenSize
        }
    }

    /**
     * Stores the nodes added and removed and the attributes changed since the last tree, with the
     * images not sent before; nothing when there is no change.
     */
    private fun incrementalSnapshot(viewNodeTree: RenderNodeParent, startTime: Long) {
        val previous = previousTree ?: return
        val images = ArrayList<TaggedHash>()
        // Changes go to a copy; the baseline is replaced only once a mutation is stored.
        val updatedAttributes = previousSnapshotAttributes.toMutableMap()
        sessionReplayLogger.debugLazy(IncrementalSnapshotMessage)
        val diff = ReplayCollections()
        TreeDiff.diffChildren(listOf(previous), listOf(viewNodeTree), diff)
        // An empty diff returns before any baseline changes.
        if (diff.addedNodes.isEmpty() && diff.removedNodes.isEmpty() && diff.changedNodes.isEmpty()) {
            sessionReplayLogger.debugLazy(NoChangeSkipMessage)
            return
        }
        val adds = diff.addedNodes.map { item ->
            item as RenderNodeParent
            val node: ViewNodeWrapper = if (internalOptions.transform) {
                transformer.buildNode(item, images, false, updatedAttributes)
            } else {
                // Without transform the node is stored as it is, but its style map still enters
                // the new baseline for later attribute diffs.
                updatedAttributes[item.nodeId] = transformer.toStyleMap(item, images)
                item
            }
            NodeLink(node, item.siblingIndex ?: ElementNode.getVersion(), item.nextIndex)
        }
        val removes = diff.removedNodes.map { item ->
            item as RenderNodeParent
            updatedAttributes.remove(item.nodeId)
            NodeIdPair(item.nodeId, item.siblingIndex)
        }
        val attributeChanges = diff.changedNodes.mapNotNull { pair ->
            val (old, new) = pair as Pair<*, *>
            old as RenderNodeParent
            new as RenderNodeParent
            // A node with no stored baseline falls back to the old tree's style map; the throwaway
            // list keeps the old tree's images out of this upload.
            val oldAttributes = previousSnapshotAttributes[new.nodeId] ?: transformer.toStyleMap(old, ArrayList())
            val newAttributes = transformer.toStyleMap(new, images)
            // Changed values, and null for each attribute the new node no longer has.
            val updates = newAttributes.filterKeys { oldAttributes[it] != newAttributes[it] }.toMutableMap()
            (oldAttributes.filterValues { it != null }.keys - newAttributes.keys).forEach { updates[it] = null }
            // E.g. old {color: red, width: 10} and new {color: blue} give updates {color: blue,
            // width: null}. The full new map becomes the baseline even when there are no updates.
            updatedAttributes[new.nodeId] = newAttributes
            if (updates.isNotEmpty()) AttributesPayload(new.nodeId, updates) else null
        }
        // Only images not sent since the last full snapshot become CSS text nodes, linked to 1,
        // the id fullSnapshot gives its style node.
        val imageUpdates = images.filter { existingImageIdentifiers.add(it.key) }.map {
            NodeLink(TextNode(CssStyleBuilder.backgroundImageRule(it.hashed, it.key), nextNodeId()), 1, null)
        }
        // The diff can still yield no payload, e.g. when a changed node's style map is the same as
        // before.
        if (adds.isEmpty() && removes.isEmpty() && attributeChanges.isEmpty() && imageUpdates.isEmpty()) {
            sessionReplayLogger.debugLazy(NoPayloadChangeLog)
            return
        }
        val mutationEvent = MutationEvent(MutationData(adds + imageUpdates, removes, attributeChanges), startTime, snapshotSequence.incrementAndGet())
        if (internalOptions.logPayloads && internalOptions.pack) logger?.debug(prettyGson.toJson(mutationEvent))
        // The baseline is swapped only after the event is stored; every early return above keeps
        // the previous one.
        storeEventsForSession(listOf(mutationEvent))
        previousSnapshotAttributes.clear()
        previousSnapshotAttributes.putAll(updatedAttributes)
    }

    /**
     * Each call increments the shared ViewIdCounter value and returns the new number.
     */
    private fun nextNodeId(): Int = ViewIdCounter.nodeIdCounter.value.incrementAndGet()

    private fun resetSessionReplaySession() {
        // The new replay id and the store's fallback key are set at once on the caller's thread;
        // only the block switch and the flag clear are queued.
        sessionReplayId = getSessionReplayId()
        sequenceIdStore.fallbackKey = customSessionId
        // The new session's events go to a new block (sequence) named by its id, after the
        // captures already queued for the old session.
        backgroundProcessor.submit {
            sequenceIdStore.createNewFileName()
            fullSnapshotStored = false
        }
        // Remote config is requested again for every new session.
        remoteConfigManager.fetchRemoteConfig(ConfigChangedHandlerRef(this))
        syncComposeCaptureState()
        // Only a started, recording session asks for the new session's first capture.
        if (isStarted.get() && isRecording()) submitSnapshot()
    }

    /**
     * Null without a device id; otherwise "device/session", e.g. "d/42".
     */
    private fun getSessionReplayId(): String? = deviceId?.let { "$it/$customSessionId" }

    fun logViewHierarchy(rootView: View) {
        sessionReplayLogger.debugLazy(com.amplitude.ViewHierarchyLogMessage(`logViewHierarchy$traverseViewHierarchy`(rootView, 0)))
    }

    fun logRRMobileViewNodeHierarchy(rootNode: RenderNodeParent) {
        sessionReplayLogger.debugLazy(com.amplitude.ViewHierarchyDump(`logRRMobileViewNodeHierarchy$traverseNode`(rootNode, 0).toString()))
    }

    companion object {
        private const val AMPLITUDE_SR_ID = "[Amplitude] Session Replay ID"
        private const val SR_ROOT = "sr_root"
        private const val DATA_BLOCK_URI_VERSION = "v2"

        /** Event types held back until a session's full snapshot is stored. */
        internal val GATED_UNTIL_FULL_SNAPSHOT = SessionReplayDelegates.eventTypes

        /**
         * Each level adds a "|  " indent; a plain view returns one line, and a group adds the
         * lines each child gives through ChildViewTraversal.
         */
        fun `logViewHierarchy$traverseViewHierarchy`(view: View, depth: Int): String {
            val line = "|  ".repeat(depth) + "- ${view::class.java.simpleName} (id: ${view.id}, visible: ${view.visibility == View.VISIBLE})"
            if (view !is ViewGroup) return line
            val children = (0 until view.childCount).map { com.amplitude.ChildViewTraversal(view, depth)(it) }
            return (listOf(line) + children).joinToString("\n")
        }

        internal fun `logRRMobileViewNodeHierarchy$traverseNode`(node: RenderNodeParent, depth: Int): Any? {
            // Depth 0 has no indent and depth 2 gives "|  |-- ", so each child line hangs under
            // its parent.
            val indent = if (depth > 0) "|  ".repeat(depth - 1) + "|-- " else ""
            val children = node.children.map { com.amplitude.NodeTraversalLambda(depth)(it) }
            return (listOf("$indent- ${node.tagName} (id: ${node.id}, width: ${node.width}, height: ${node.height})") + children).joinToString("\n")
        }
    }
}
