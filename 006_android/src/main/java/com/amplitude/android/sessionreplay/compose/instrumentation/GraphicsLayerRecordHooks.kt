/*
 * Passes intercepted GraphicsLayer draw, persistence draw, discard and record calls through to the
 * original methods, adding replay work only while ReplayFlags.enabled is true. A draw onto a
 * RecordingCanvas looks up the layer's CapturedFrame in ReplayLayerRegistry.stateMap and offers
 * its items to the canvas through drawLayer. When the canvas accepts them, the original draw still
 * runs, but with the canvas's drawSuppressDepth raised by one. Discard clears the layer's registry
 * entries before the display list is released, and record wraps the draw block in
 * RecordingDrawBlock.
 */
package com.amplitude.android.sessionreplay.compose.instrumentation

import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.amplitude.CapturedFrame
import com.amplitude.RecordingCanvas
import com.amplitude.RecordingDrawBlock
import com.amplitude.ReplayLayerRegistry
import com.amplitude.ReplayFlags

/**
 * Replay-only interception of androidx.compose.ui.graphics.layer.GraphicsLayer.draw(...).
 *
 * Only acts when:
 *   (a) the main canvas is a RecordingCanvas AND
 *   (b) the layer has a capture entry whose items the RecordingCanvas accepts.
 * Otherwise passes through to the original method.
 */
internal fun sessionReplayDispatchGraphicsLayerDraw(
    layer: SessionReplayGraphicsLayerAccessor,
    canvas: Canvas,
    parentLayer: GraphicsLayer?,
) {
    // With replay off, there is no canvas or registry lookup and the original draw runs unchanged.
    if (!ReplayFlags.enabled) {
        layer.sessionReplayDrawOriginal(canvas, parentLayer)
        return
    }

    val replayCanvas =
        try {
            run {
                // return@run leaves only the run block with null, so a canvas that is not a
                // RecordingCanvas takes the plain draw path below.
                val rc = canvas.nativeCanvas as? RecordingCanvas ?: return@run null
                val items =
                    (ReplayLayerRegistry.stateMap[layer] as? CapturedFrame)
                        ?.rendering
                        ?.items
                // Only a CapturedFrame entry whose rendering has items qualifies, and the boolean
                // from drawLayer decides the path; a layer with no stateMap entry gives null items
                // and draws normally.
                if (items != null && rc.drawLayer(layer, items)) {
                    // The canvas's own root layer is never added to trackedNodes; only nested
                    // layers are.
                    if (layer !== rc.graphicsLayer) {
                        rc.trackedNodes.add(layer)
                    }
                    rc
                } else {
                    null
                }
            }
        } catch (_: Throwable) {
            // Any throwable during the lookup or drawLayer falls back to the plain original draw,
            // so replay bookkeeping does not stop the frame from drawing.
            null
        }

    if (replayCanvas == null) {
        layer.sessionReplayDrawOriginal(canvas, parentLayer)
    } else {

        // The depth is lowered in finally and clamped at zero, so an exception from the original
        // draw cannot leave it raised or drive it negative.
        replayCanvas.drawSuppressDepth++
        try {
            layer.sessionReplayDrawOriginal(canvas, parentLayer)
        } finally {
            replayCanvas.drawSuppressDepth = (replayCanvas.drawSuppressDepth - 1).coerceAtLeast(0)
        }
        return
    }
}

internal fun sessionReplayDispatchGraphicsLayerDrawForPersistence(
    layer: SessionReplayGraphicsLayerAccessor,
    canvas: Canvas,
) {
    // Persistence draws skip the replay flag and canvas checks entirely.
    layer.sessionReplayDrawForPersistence(canvas)
}

/**
 * Runs before GraphicsLayer.discardDisplayList().
 *
 * Clears all capture artifacts for the layer (and dependents).
 */
internal fun sessionReplayDispatchGraphicsLayerDiscardDisplayList(
    layer: SessionReplayGraphicsLayerAccessor,
) {
    // Registry cleanup runs before the original discard, while the layer's entries can still be
    // looked up.
    ReplayLayerRegistry.stateMap.remove(layer)
    ReplayLayerRegistry.updateDependents(layer, emptySet())
    ReplayLayerRegistry.dependents[layer]?.let { dependents ->
        ReplayLayerRegistry.collectLayerDependencies(LinkedHashSet(), dependents)
    }
    layer.sessionReplayDiscardDisplayListOriginal()
}

/** Wraps the record block in RecordingDrawBlock while replay is enabled. */
internal fun sessionReplayDispatchGraphicsLayerRecord(
    layer: SessionReplayGraphicsLayerAccessor,
    density: Density,
    layoutDirection: LayoutDirection,
    size: Long,
    block: DrawScope.() -> Unit,
) {
    if (!ReplayFlags.enabled) {
        layer.sessionReplayRecordOriginal(density, layoutDirection, size, block)
        return
    }

    // The wrapper also receives the layer and density, and it is passed to the original record in
    // place of the caller's block.
    val wrapper = RecordingDrawBlock(layer, block, density)
    layer.sessionReplayRecordOriginal(density, layoutDirection, size, wrapper)
}
