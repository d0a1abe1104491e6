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
