/*
 * Extension properties that give each component of the replay graph a named read on a
 * SessionReplayOptions object. Most getters forward to a delegate kept in a per-area holder
 * object, passing the options as receiver and an entry of that holder's property array, and cast
 * the untyped result to the declared type. A few are delegated directly through
 * LazyDelegates.lazyScoped with a mapper object as factory. Several names are aliases that return
 * another accessor's instance, so one object can fill two constructor roles of
 * SessionReplayInternal, as storage and sequenceIdStore do.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

/**
 * The graph's products, read from the options. Each is made once per options object by the
 * factory its holder registers, on first read.
 */
internal val SessionReplayOptions.sessionReplayLogger: SessionReplayLogger
    get() = ClientDelegates.sessionReplayLoggerDelegate.getValue(this, ClientDelegates.delegatedProperties[0]) as SessionReplayLogger

/**
 * Each of these getters casts the delegate's untyped result, so a delegate that yields another
 * type fails with ClassCastException on read, not at compile time.
 */
internal val SessionReplayOptions.remoteConfigProvider: RemoteConfigProvider
    get() = ConfigDelegates.dispatchersDelegate.getValue(this, ConfigDelegates.delegatedProperties[0]) as RemoteConfigProvider

internal val SessionReplayOptions.uploadLimiter: UploadLimiter
    get() = BandwidthDelegates.bandwidthThrottlerDelegate.getValue(this, BandwidthDelegates.properties[0]) as UploadLimiter

internal val SessionReplayOptions.uploadRequestBuilder: UploadRequestBuilder
    get() = SessionReplayServerDelegates.sessionReplayServer.getValue(this, SessionReplayServerDelegates.properties[0]) as UploadRequestBuilder

internal val SessionReplayOptions.rrEventStore: RREventStore
    get() = WebViewManagerDelegates.webViewManagerProvider.getValue(this, WebViewManagerDelegates.delegatedProperties[0]) as RREventStore

internal val SessionReplayOptions.unmeteredConnectivityChecker: UnmeteredConnectivityChecker
    get() = UnmeteredConnectivityDelegates.unmeteredConnectivityChecker.getValue(this, UnmeteredConnectivityDelegates.properties[0]) as UnmeteredConnectivityChecker

internal val SessionReplayOptions.deviceProfile: DeviceProfiler
    get() = QualityProfileDelegates.qualityProfileProvider.getValue(this, QualityProfileDelegates.delegatedProperties[0]) as DeviceProfiler

/**
 * jsonSerializer, gsonNulls and payloadSerializer share one holder; each reads its own delegate
 * and passes its own entry (0, 1 or 2) of that holder's delegatedProperties.
 */
internal val SessionReplayOptions.jsonSerializer: JsonSerializer
    get() = ReplayDelegates.gsonProvider.getValue(this, ReplayDelegates.delegatedProperties[0]) as JsonSerializer

internal val SessionReplayOptions.gsonNulls: JsonSerializer
    get() = ReplayDelegates.gsonNullsProvider.getValue(this, ReplayDelegates.delegatedProperties[1]) as JsonSerializer

// Products whose factories no holder registers.
internal val SessionReplayOptions.sequenceIdStore: ReplaySequenceIdStore by LazyDelegates.lazyScoped(SessionStateMapper)

// The storage SessionReplayInternal writes to is the sequence id store.
internal val SessionReplayOptions.storage: ReplaySequenceIdStore
    get() = sequenceIdStore

internal val SessionReplayOptions.sessionIdentity: SessionIdentity by LazyDelegates.lazyScoped(ReadStateMapper)

internal val SessionReplayOptions.networkListenerManager: NetworkListenerManager by LazyDelegates.lazyScoped(SimpleStateMapper)

internal val SessionReplayOptions.flowListener: FlowListener by LazyDelegates.lazyScoped(SessionReplayScopeFactory)

/**
 * The first read constructs the replay instance, whose init block sets the WebView and Flutter
 * sinks, requests remote config and starts capture when autoStart is set.
 */
internal val SessionReplayOptions.sessionReplayInternal: SessionReplayInternal
    get() = SessionReplayDelegates.sessionReplayInternalDelegate.getValue(this, SessionReplayDelegates.delegatedProperties[0]) as SessionReplayInternal

internal val SessionReplayOptions.idGenerator: IdGenerator
    get() = ViewCacheDelegates.viewCacheProvider.getValue(this, ViewCacheDelegates.delegatedProperties[0]) as IdGenerator

internal val SessionReplayOptions.flutterViewRegistry: FlutterViewRegistry
    get() = FlutterDelegates.flutterViewManagerDelegate.getValue(this, FlutterDelegates.properties[0]) as FlutterViewRegistry

// The SessionReplayInternal arguments named after their role there: the debug server slot,
// the replay state, the three JSON serializers' users, the debouncer, snapshot and transform.
internal val SessionReplayOptions.properties: ReplayState2
    get() = debugServer.getValue(this, SessionReplayOptions.properties[0]) as ReplayState2

internal val SessionReplayOptions.replayTracker: ReplayState2
    get() = ReplayStateDelegates.replayStateDelegate.getValue(this, ReplayStateDelegates.delegatedProperties[0]) as ReplayState2

/**
 * An alias that returns the jsonSerializer instance, so the event serializer and jsonSerializer
 * are one object.
 */
internal val SessionReplayOptions.eventSerializer: JsonSerializer
    get() = jsonSerializer

internal val SessionReplayOptions.payloadSerializer: JsonSerializer
    get() = ReplayDelegates.gsonPrettyProvider.getValue(this, ReplayDelegates.delegatedProperties[2]) as JsonSerializer

/**
 * SessionReplayInternal takes this as its debouncer and sends capture requests through its
 * taskChannelLazy.
 */
internal val SessionReplayOptions.eventsQueue: SessionReplayScope
    get() = DebouncerDelegates.debouncerProvider.getValue(this, DebouncerDelegates.delegatedProperties[0]) as SessionReplayScope

internal val SessionReplayOptions.sessionDataCollector: WireframeConverter
    get() = SnapshotDelegates.snapshotProvider.getValue(this, SnapshotDelegates.delegatedProperties[0]) as WireframeConverter

internal val SessionReplayOptions.eventProcessor: CssStyleBuilder
    get() = TransformDelegates.transformDelegate.getValue(this, TransformDelegates.delegatedProperties[0]) as CssStyleBuilder
