/*
 * Pairs an owned-layer accessor with its graphics-layer accessor as one value, with data-class
 * equality over both.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayGraphicsLayerAccessor
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayOwnedLayerAccessor

data class ComposeLayerRef(
    val ownedLayer: SessionReplayOwnedLayerAccessor,
    val graphicsLayer: SessionReplayGraphicsLayerAccessor,
)
