/*
 * Wraps the owned layer's draw, invalidate, destroy and reuse calls. A draw through a
 * RecordingCanvas sends the layer's commands to the canvas's delegate through a temporary
 * CanvasHolder. Then, if canRender is true, the draw ends the open cachedPicture recording and
 * appends a PictureSnapshot at the current pendingCount. Invalidate removes the graphics layer's
 * stateMap entry and refreshes its dependents. Destroy and reuse also remove its layerStateMap
 * entry, and each of these clears before the original method runs. The file-level suppression
 * allows access to members such as internalCanvas.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.amplitude.android.sessionreplay.compose.instrumentation

import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.CanvasHolder
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.nativeCanvas
import com.amplitude.PictureHolder
import com.amplitude.PictureSnapshot
import com.amplitude.RecordingCanvas
import com.amplitude.ReplayLayerRegistry
import com.amplitude.ReplayFlags

/**
 * Replay-only wrapper around Compose's owned layer drawLayer(canvas, parentLayer).
 *
 * When drawn through a [RecordingCanvas], the layer draws into the canvas wrapped by it. In picture
 * recording mode the current recording is then closed and stored as a recorded layer entry.
 */
internal fun sessionReplayDispatchOwnedLayerDraw(
    layer: SessionReplayOwnedLayerAccessor,
    canvas: Canvas,
    parentLayer: GraphicsLayer?,
) {
    // With replay off, the original drawLayer runs with no canvas inspection.
    if (!ReplayFlags.enabled) {
        layer.sessionReplayDrawLayerOriginal(canvas, parentLayer)
        return
    }

    val replayCanvas = canvas.nativeCanvas as? RecordingCanvas
    // Canvases other than RecordingCanvas pass straight through.
    if (replayCanvas == null) {
        layer.sessionReplayDrawLayerOriginal(canvas, parentLayer)
        return
    }

    // A fresh holder's internal canvas points at the delegate, so the layer draws onto the
    // underlying canvas instead of through the RecordingCanvas; finally restores the previous
    // internal canvas even if drawing throws.
    val holder = CanvasHolder()
    val previousInternal = holder.androidCanvas.internalCanvas
    holder.androidCanvas.internalCanvas = replayCanvas.delegate
    try {
        layer.sessionReplayDrawLayerOriginal(holder.androidCanvas, parentLayer)
    } finally {
        holder.androidCanvas.internalCanvas = previousInternal
    }

    // When canRender is false, the layer has drawn but no snapshot or counter change is recorded.
    if (!replayCanvas.canRender) {
        return
    }

    // Close the active picture recording and store it with the current recording index.
    val picture =
        replayCanvas.cachedPicture?.let { recording ->
            recording.picture.endRecording()
            // The ended recording's canvas is cleared and only its picture is kept in the holder.
            recording.canvas = null
            PictureHolder(recording.picture)
        }
    // picture is null when no cachedPicture was open, but a snapshot is still appended; with
    // pendingCount 3 it records index 3, pendingCount becomes 4, and the next owned layer draw
    // finds no open recording.
    replayCanvas.pendingLayers.add(
        PictureSnapshot(picture, replayCanvas.pendingCount, null, null),
    )
    replayCanvas.cachedPicture = null
    replayCanvas.pendingCount++
}

/**
 * Invalidation drops stateMap but keeps layerStateMap, unlike destroy and reuse.
 */
internal fun sessionReplayDispatchOwnedLayerInvalidate(layer: SessionReplayOwnedLayerAccessor) {
    invalidateGraphicsLayerCapture(layer)
    layer.sessionReplayInvalidateOriginal()
}

internal fun sessionReplayDispatchOwnedLayerDestroy(layer: SessionReplayOwnedLayerAccessor) {
    // The capture is cleared before the original destroy releases the layer.
    clearGraphicsLayerCapture(layer)
    layer.sessionReplayDestroyOriginal()
}

internal fun sessionReplayDispatchOwnedLayerReuseLayer(
    layer: SessionReplayOwnedLayerAccessor,
    drawBlock: (Canvas, GraphicsLayer?) -> Unit,
    invalidateParentLayer: () -> Unit,
) {
    // A reused layer is cleared the same way as a destroyed one before it takes the new draw
    // block.
    clearGraphicsLayerCapture(layer)
    layer.sessionReplayReuseLayerOriginal(drawBlock, invalidateParentLayer)
}

/** Drops all capture state of the layer's graphics layer, including its owner, and its dependents. */
private fun clearGraphicsLayerCapture(layer: SessionReplayOwnedLayerAccessor) {
    // An owned layer without a graphics layer has no capture state, so it returns early.
    val target = layer.sessionReplayGetGraphicsLayer() ?: return
    ReplayLayerRegistry.stateMap.remove(target)
    ReplayLayerRegistry.layerStateMap.remove(target)
    ReplayLayerRegistry.updateDependents(target, emptySet())
    ReplayLayerRegistry.dependents[target]?.let { dependents ->
        ReplayLayerRegistry.collectLayerDependencies(LinkedHashSet(), dependents)
    }
}

/**
 * Same as clearGraphicsLayerCapture except that layerStateMap is left intact.
 */
private fun invalidateGraphicsLayerCapture(layer: SessionReplayOwnedLayerAccessor) {
    val target = layer.sessionReplayGetGraphicsLayer() ?: return
    ReplayLayerRegistry.stateMap.remove(target)
    ReplayLayerRegistry.updateDependents(target, emptySet())
    ReplayLayerRegistry.dependents[target]?.let { dependents ->
        ReplayLayerRegistry.collectLayerDependencies(LinkedHashSet(), dependents)
    }
}
