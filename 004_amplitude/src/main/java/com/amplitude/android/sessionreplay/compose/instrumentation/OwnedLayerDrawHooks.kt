/*
 * Intercepts draw, invalidate, destroy and reuse calls on an owned layer so session replay can
 * track its captures. A draw delegates straight to the original when replay is disabled or the
 * canvas is not a RecordingCanvas. Otherwise it sends the original draw to the recording canvas's
 * root canvas through a temporary CanvasHolder, then, if recording is enabled, closes the current
 * capture and moves captureId on. Invalidate, destroy and reuse first drop the layer's entries in
 * GraphicsLayerRegistry and notify its dependents, then call the original method.
 */
package com.amplitude.android.sessionreplay.compose.instrumentation

import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.CanvasHolder
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.nativeCanvas
import com.amplitude.GraphicsLayerRegistry
import com.amplitude.RecordingCanvas
import com.amplitude.ReplayStateHolder

internal fun sessionReplayDispatchOwnedLayerDraw(
    layer: SessionReplayOwnedLayerAccessor,
    canvas: Canvas,
    parentLayer: GraphicsLayer?,
) {
    // When replay is disabled the canvas type is never checked, so no redirection or capture
    // bookkeeping happens.
    if (!ReplayStateHolder.replayEnabled) {
        layer.sessionReplayDrawLayerOriginal(canvas, parentLayer)
        return
    }

    val recordingCanvas = canvas.nativeCanvas as? RecordingCanvas
    if (recordingCanvas != null) {
        val tempHolder = CanvasHolder()
        // Draw the layer into the root canvas through a temporary holder
        val rootAndroidCanvas = recordingCanvas.rootCanvas
        val tempoAndroidCanvas = tempHolder.androidCanvas
        val savedCanvas = tempoAndroidCanvas.internalCanvas
        // Pointing the temporary holder's internal canvas at the root canvas makes the original
        // draw write to the root canvas rather than to the RecordingCanvas that was passed in.
        tempoAndroidCanvas.internalCanvas = rootAndroidCanvas
        layer.sessionReplayDrawLayerOriginal(tempoAndroidCanvas, parentLayer)
        // Restore the holder's previous internal canvas
        tempoAndroidCanvas.internalCanvas = savedCanvas
        // The layer has already drawn to the root canvas at this point, so disabling recording
        // only skips the capture bookkeeping, not the drawing.
        if (!recordingCanvas.recordingEnabled) {
            return
        }
        // Finish the current capture
        recordingCanvas.finishCapture()
        // Advance into the next capture slot
        recordingCanvas.captureId += 1
        return
    }
    // A canvas that is not a RecordingCanvas gets the original draw unchanged.
    layer.sessionReplayDrawLayerOriginal(canvas, parentLayer)
}

internal fun sessionReplayDispatchOwnedLayerInvalidate(layer: SessionReplayOwnedLayerAccessor) {
    invalidateGraphicsLayerCapture(layer)
    layer.sessionReplayInvalidateOriginal()
}

internal fun sessionReplayDispatchOwnedLayerDestroy(layer: SessionReplayOwnedLayerAccessor) {
    clearGraphicsLayerCapture(layer)
    layer.sessionReplayDestroyOriginal()
}

internal fun sessionReplayDispatchOwnedLayerReuseLayer(
    layer: SessionReplayOwnedLayerAccessor,
    drawBlock: (Canvas, GraphicsLayer?) -> Unit,
    invalidateParentLayer: () -> Unit,
) {
    clearGraphicsLayerCapture(layer)
    layer.sessionReplayReuseLayerOriginal(drawBlock, invalidateParentLayer)
}

/**
 * Used by destroy and reuse; unlike invalidation it also removes pendingStates, so no queued state
 * for this layer survives.
 */
private fun clearGraphicsLayerCapture(layer: SessionReplayOwnedLayerAccessor) {
    // A layer with no graphics layer has nothing registered, so there is nothing to clear.
    val graphicsLayer = layer.sessionReplayGetGraphicsLayer() ?: return
    GraphicsLayerRegistry.layerStates.remove(graphicsLayer)
    GraphicsLayerRegistry.pendingStates.remove(graphicsLayer)
    GraphicsLayerRegistry.setLayerDependencies(graphicsLayer, emptySet())
    // Only layers registered as depending on this one are passed to propagateUpdates, which starts
    // from a fresh empty set.
    GraphicsLayerRegistry.layerDependents[graphicsLayer]?.let { deps ->
        GraphicsLayerRegistry.propagateUpdates(
            mutableSetOf(),
            deps,
        )
    }
}

/**
 * Keeps pendingStates, because the layer stays alive after an invalidate, but drops its stored
 * state and its dependency links.
 */
private fun invalidateGraphicsLayerCapture(layer: SessionReplayOwnedLayerAccessor) {
    val graphicsLayer = layer.sessionReplayGetGraphicsLayer() ?: return
    GraphicsLayerRegistry.layerStates.remove(graphicsLayer)
    GraphicsLayerRegistry.setLayerDependencies(graphicsLayer, emptySet())
    GraphicsLayerRegistry.layerDependents[graphicsLayer]?.let { deps ->
        GraphicsLayerRegistry.propagateUpdates(
            mutableSetOf(),
            deps,
        )
    }
}
