package com.amplitude

import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayGraphicsLayerAccessor
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayOwnedLayerAccessor

/**
 * Links a compose owned layer to its graphics layer, with its position and nesting depth at
 * capture time; timestamp may be updated later.
 */
internal class OwnedLayerRecord(
    /** The layer that owns the graphics layer. */
    val ownedLayer: SessionReplayOwnedLayerAccessor,
    /** The owned graphics layer. */
    val layer: SessionReplayGraphicsLayerAccessor,
    val index: Int,
    val depth: Int,
    var timestamp: Long,
) : SnapshotListener
