/*
 * Wraps a Compose graphics layer's draw, record and discard operations so session replay can reuse
 * cached captures and keep its layer registry current. Each hook ends in the layer's original
 * operation, and draw and record do only that when replay is disabled. Draw checks
 * GraphicsLayerRegistry for a CapturedRendering of this layer and, when the recording canvas
 * accepts its segments, runs the original draw with recording suppressed. Record hands the
 * original a GraphicsLayerRecordBlock built from the layer, the caller's block and the density.
 * Discard clears the layer's registry state and passes its dependents to the registry's update
 * propagation before the original discard.
 */
package com.amplitude.android.sessionreplay.compose.instrumentation

import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import com.amplitude.CapturedRendering
import com.amplitude.GraphicsLayerRecordBlock
import com.amplitude.GraphicsLayerRegistry
import com.amplitude.RecordingCanvas
import com.amplitude.ReplayStateHolder

internal fun sessionReplayDispatchGraphicsLayerDraw(
    layer: SessionReplayGraphicsLayerAccessor,
    canvas: Canvas,
    parentLayer: GraphicsLayer?,
) {
    if (!ReplayStateHolder.replayEnabled) {
        layer.sessionReplayDrawOriginal(canvas, parentLayer)
        return
    }
    // Any exception during the cache lookup gives null, so the layer falls back to the plain
    // original draw below.
    val context: RecordingCanvas? = try {
        val ctx = canvas.nativeCanvas as? RecordingCanvas
        if (ctx != null) {
            // Try to draw the cached capture for this layer into the recording canvas.
            val rendering = (GraphicsLayerRegistry.layerStates[layer] as? CapturedRendering)?.rendering
            val segments = rendering?.segments
            if (segments != null && ctx.drawLayerCaptures(layer, segments)) {
                // Register the cache hit as a dependency unless this layer is the target layer.
                if (layer !== ctx.targetLayer) {
                    ctx.childCaptureDependencies.add(layer)
                }
                ctx
            } else null
        } else null
    } catch (e: Throwable) {
        null
    }

    if (context != null) {
        // The cached segments were drawn; suppress recording while the layer draws.
        context.suppressDepth++
        try {
            layer.sessionReplayDrawOriginal(canvas, parentLayer)
        } finally {
            // The finally block restores the depth even if the original draw throws, and the floor
            // keeps it from going below zero.
            context.suppressDepth = (context.suppressDepth - 1).coerceAtLeast(0)
        }
        return
    }

    // Reached when the canvas is not a RecordingCanvas, no segments are cached, drawLayerCaptures
    // returns false, or the lookup threw.
    layer.sessionReplayDrawOriginal(canvas, parentLayer)
}

internal fun sessionReplayDispatchGraphicsLayerDrawForPersistence(
    layer: SessionReplayGraphicsLayerAccessor,
    canvas: Canvas,
) {
    // Passes straight through, with no check of the replay state.
    layer.sessionReplayDrawForPersistence(canvas)
}

internal fun sessionReplayDispatchGraphicsLayerDiscardDisplayList(
    layer: SessionReplayGraphicsLayerAccessor,
) {
    // Display list is gone - cached rendering is no longer valid.
    GraphicsLayerRegistry.layerStates.remove(layer)
    // Clear dependency tracking for the discarded layer and propagate to its dependents.
    GraphicsLayerRegistry.setLayerDependencies(layer, emptySet())
    // The registry is cleared before the original discard runs.
    val parents = GraphicsLayerRegistry.layerDependents[layer]
    if (parents != null) {
        GraphicsLayerRegistry.propagateUpdates(mutableSetOf(), parents)
    }
    layer.sessionReplayDiscardDisplayListOriginal()
}

internal fun sessionReplayDispatchGraphicsLayerRecord(
    layer: SessionReplayGraphicsLayerAccessor,
    density: Density,
    layoutDirection: LayoutDirection,
    size: IntSize,
    block: DrawScope.() -> Unit,
) {
    fun originalRecord() {
        layer.sessionReplayRecordOriginal(density, layoutDirection, size, block)
    }


    if (!ReplayStateHolder.replayEnabled) {
        originalRecord()
        return
    }

    // The original record still runs, but with this wrapping block instead of the caller's.
    val capturingBlock = GraphicsLayerRecordBlock(
        layer = layer,
        block = block,
        density = density,
    )
    layer.sessionReplayRecordOriginal(density, layoutDirection, size, capturingBlock)
}
