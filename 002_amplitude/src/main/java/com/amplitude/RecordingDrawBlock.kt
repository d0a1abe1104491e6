@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.amplitude

import androidx.compose.ui.graphics.CanvasHolder
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.Density
import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayGraphicsLayerAccessor

/**
 * Runs [drawBlock] through a [RecordingCanvas] so that its drawing is recorded for the
 * graphics layer behind [accessor], while still reaching the original canvas.
 *
 * If the layer has no size yet, [drawBlock] runs directly and the layer state is cleared.
 */
internal class RecordingDrawBlock(
    val accessor: SessionReplayGraphicsLayerAccessor,
    val drawBlock: DrawScope.() -> Unit,
    val density: Density,
) : (DrawScope) -> Unit {
    /**
     * When the layer already has a size, the recorded layers are handed to the registry after
     * drawing, unless rendering failed.
     */
    override fun invoke(scope: DrawScope) {
        val ctx = scope.drawContext
        val original = ctx.canvas
        val parent = original.nativeCanvas as? RecordingCanvas

        val layerW = accessor.sessionReplayGetWidth()
        val layerH = accessor.sessionReplayGetHeight()

        // A zero-sized layer has nothing to record, but stale replay state from an earlier size is
        // still cleared after drawing.
        if (layerW == 0 || layerH == 0) {
            try {
                drawBlock(scope)
            } finally {
                try {
                    ReplayLayerRegistry.applyLayerState(
                        accessor = accessor,
                        snapshots = emptyList(),
                        density = density.density,
                        timestamp = null,
                        dependencySet = emptySet(),
                    )
                } catch (_: Throwable) {
                    // Ignore — replay cleanup must not affect the host app.
                }
            }
            return
        }

        val recordingCanvas: RecordingCanvas
        val holder: CanvasHolder
        try {
            // Already inside an active recording: draw straight into it.
            if (parent != null && parent.drawSuppressDepth > 0) {
                drawBlock(scope)
                return
            }

            // Resolve the underlying rendering canvas and masking resolver.
            val rendering = parent?.delegate ?: original.nativeCanvas
            val maskingResolver =
                if (parent != null) {
                    parent.privacyResolver
                } else {
                    LayoutPrivacyResolver(
                        PrivacyConfigHolder.privacyConfig,
                        modeOverride = InheritedPrivacyModeResolver.instance,
                    )
                }
            recordingCanvas =
                RecorderFactory2.createCanvasRecorder(
                    rendering,
                    maskingResolver,
                )

            // The CanvasHolder and its AndroidCanvas are fresh objects, so the
            // original canvas is not mutated.
            holder = CanvasHolder()

            // Every field is reset before recording starts, so state from any earlier use of this
            // canvas cannot leak into this layer.
            recordingCanvas.pictureWidth = layerW
            recordingCanvas.pictureHeight = layerH
            recordingCanvas.graphicsLayer = accessor
            recordingCanvas.pendingLayers.clear()
            recordingCanvas.commands.clear()
            recordingCanvas.pendingCount = 0
            recordingCanvas.trackedNodes.clear()
            recordingCanvas.layerId = null
            recordingCanvas.cachedPicture = null
            recordingCanvas.renderFailed = false
            recordingCanvas.canRender = true
        } catch (_: Throwable) {
            // Recording could not be set up: draw without it.
            drawBlock(scope)
            return
        }

        try {
            // The holder's own canvas is swapped in only for the draw and put back after it, so
            // the holder keeps no hold on the recording canvas.
            val savedInternalCanvas = holder.androidCanvas.internalCanvas
            holder.androidCanvas.internalCanvas = recordingCanvas
            // Route the draw calls of the block through the recording canvas.
            ctx.canvas = holder.androidCanvas
            drawBlock(scope)
            holder.androidCanvas.internalCanvas = savedInternalCanvas
        } finally {
            // Always restore ctx.canvas to the captured original.
            ctx.canvas = original

            // Close the open recording and add it as the last layer.
            try {
                // If the block threw while drawing, whatever was recorded so far is still closed
                // and kept as the last layer.
                if (recordingCanvas.canRender) {
                    val recording = recordingCanvas.cachedPicture
                    val picture =
                        if (recording != null) {
                            // The picture must be closed before it is wrapped, and dropping the
                            // canvas stops any later draws into a finished picture.
                            recording.picture.endRecording()
                            recording.canvas = null
                            PictureHolder(recording.picture)
                        } else {
                            null
                        }
                    recordingCanvas.pendingLayers.add(
                        PictureSnapshot(picture, recordingCanvas.pendingCount, null, null),
                    )
                    recordingCanvas.cachedPicture = null
                    recordingCanvas.canRender = false
                }
            } catch (_: Throwable) {
                // Ignore — replay cleanup must not affect the host app.
            }
        }

        // A failed render keeps the previous layer state rather than replacing it with partial
        // output.
        if (!recordingCanvas.renderFailed) {
            try {
                ReplayLayerRegistry.applyLayerState(
                    accessor = accessor,
                    snapshots = recordingCanvas.pendingLayers,
                    density = density.density,
                    timestamp = recordingCanvas.layerId,
                    dependencySet = recordingCanvas.trackedNodes,
                )
            } catch (_: Throwable) {
                // Ignore — replay errors must not affect the host app.
            }
        }
    }
}
