package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

/**
 * The graph's products whose classes use types still missing from the build (kept apart so the
 * other accessors build without them).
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

internal val SessionReplayOptions.eventSerializer: JsonSerializer
    get() = jsonSerializer

internal val SessionReplayOptions.payloadSerializer: JsonSerializer
    get() = ReplayDelegates.gsonPrettyProvider.getValue(this, ReplayDelegates.delegatedProperties[2]) as JsonSerializer

internal val SessionReplayOptions.eventsQueue: SessionReplayScope
    get() = DebouncerDelegates.debouncerProvider.getValue(this, DebouncerDelegates.delegatedProperties[0]) as SessionReplayScope

internal val SessionReplayOptions.sessionDataCollector: WireframeConverter
    get() = SnapshotDelegates.snapshotProvider.getValue(this, SnapshotDelegates.delegatedProperties[0]) as WireframeConverter

internal val SessionReplayOptions.eventProcessor: CssStyleBuilder
    get() = TransformDelegates.transformDelegate.getValue(this, TransformDelegates.delegatedProperties[0]) as CssStyleBuilder
