/*
 * Store base that runs on the main dispatcher and holds a volatile mask level, so writes are seen
 * across threads, plus a logger and device profile.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal
import com.amplitude.android.sessionreplay.config.MaskLevel

import kotlinx.coroutines.Dispatchers

class MaskLevelHandler(
    storeEvents: SessionReplayStorageFunction,
    scope: SessionReplayInternal,
    val logger: DiagnosticLogger,
    @Volatile var maskLevel: MaskLevel,
    val options: DeviceProfile,
) : SessionReplayStoreBase(storeEvents, scope, Dispatchers.Main)
