package com.amplitude.android.sessionreplay.compose.instrumentation

import android.graphics.Matrix
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * Narrow interface over androidx.compose.ui.graphics.layer.GraphicsLayer fields, plus the
 * original draw, record and discard entry points.
 *
 * Also used by [sessionReplayDispatchGraphicsLayerDraw] to intercept the original draw call.
 */
interface SessionReplayGraphicsLayerAccessor {
    /**
     * The layer id and owner view id identify this layer.
     */
    fun sessionReplayGetLayerId(): Long
    fun sessionReplayGetOwnerViewId(): Long

    /** Packed layout top-left. */
    fun sessionReplayGetTopLeft(): Long

    /** Layer width in pixels. */
    fun sessionReplayGetWidth(): Int

    /**
     * Layer height in pixels.
     */
    fun sessionReplayGetHeight(): Int

    /**
     * Layer alpha.
     */
    fun sessionReplayGetAlpha(): Float

    /**
     * Blend mode as an integer value.
     */
    fun sessionReplayGetBlendMode(): Int
    fun sessionReplayGetOutline(): Outline

    /**
     * Whether drawing is clipped to the outline.
     */
    fun sessionReplayGetClip(): Boolean

    /**
     * Transform matrix of the layer.
     */
    fun sessionReplayGetMatrix(): Matrix

    /** Invokes the original GraphicsLayer draw to render the layer's current cached state. */
    fun sessionReplayDrawOriginal(
        canvas: Canvas,
        parentLayer: GraphicsLayer?,
    )

    /**
     * Invokes the original record; dispatch may pass a wrapped block in place of the caller's
     * block.
     */
    fun sessionReplayRecordOriginal(
        density: Density,
        layoutDirection: LayoutDirection,
        size: Long,
        block: DrawScope.() -> Unit,
    )

    /** Draws the layer for persistence. */
    fun sessionReplayDrawForPersistence(canvas: Canvas)

    /** Invokes the original discardDisplayList(). */
    fun sessionReplayDiscardDisplayListOriginal()
}
