/*
 * Exposes an owned layer's ids, its optional graphics layer and its original drawLayer,
 * invalidate, destroy and reuseLayer methods, which this package's dispatch functions call after
 * their replay bookkeeping.
 */
package com.amplitude.android.sessionreplay.compose.instrumentation

import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.layer.GraphicsLayer

/**
 * Narrow interface over Compose's platform-owned graphics-layer wrapper.
 */
interface SessionReplayOwnedLayerAccessor {
    fun sessionReplayGetLayerId(): Long

    fun sessionReplayGetOwnerViewId(): Long

    /**
     * Null makes the capture-clearing helpers return without touching the registry.
     */
    fun sessionReplayGetGraphicsLayer(): SessionReplayGraphicsLayerAccessor?

    fun sessionReplayDrawLayerOriginal(
        canvas: Canvas,
        parentLayer: GraphicsLayer?,
    )

    fun sessionReplayInvalidateOriginal()

    fun sessionReplayDestroyOriginal()

    fun sessionReplayReuseLayerOriginal(
        drawBlock: (Canvas, GraphicsLayer?) -> Unit,
        invalidateParentLayer: () -> Unit,
    )
}
