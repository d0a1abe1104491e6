/*
 * Pairs an owned-layer accessor with its graphics-layer accessor, so both travel together as one
 * value with data-class equality.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayGraphicsLayerAccessor
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayOwnedLayerAccessor

internal data class ComposeLayerRef(
    val ownedLayer: SessionReplayOwnedLayerAccessor,
    val graphicsLayer: SessionReplayGraphicsLayerAccessor,
)
