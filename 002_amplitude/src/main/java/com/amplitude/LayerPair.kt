package com.amplitude

import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayGraphicsLayerAccessor
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayOwnedLayerAccessor

/**
 * A coordinator's owned layer together with its graphics layer.
 */
internal data class LayerPair(
    val ownedLayer: SessionReplayOwnedLayerAccessor,
    val graphicsLayer: SessionReplayGraphicsLayerAccessor,
)
