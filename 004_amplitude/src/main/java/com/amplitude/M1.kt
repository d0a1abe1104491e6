/*
 * Wraps a Compose graphics layer's draw block so its drawing also goes through a RecordingCanvas,
 * then stores the captured segments for that layer in GraphicsLayerRegistry. A zero-sized layer is
 * drawn as is and registered with no captures. Otherwise the draw context's canvas is swapped for
 * a holder backed by a new recorder, drawBlock runs, and the source canvas is put back. Setup
 * errors fall back to plain drawing, and registry errors are swallowed.
 */
package com.amplitude

import androidx.compose.ui.graphics.CanvasHolder
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.Density

import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayGraphicsLayerAccessor

internal class CaptureDrawLambda(
    private val graphicsLayerAccessor: SessionReplayGraphicsLayerAccessor,
    private val drawBlock: DrawScope.() -> Unit,
    private val density: Density
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        val drawContext = scope.drawContext
        val sourceCanvas = drawContext.canvas
        // Non-null only when this layer is drawn inside another recording, whose root canvas and
        // privacy resolver are then reused.
        val activeRecordingCanvas = sourceCanvas.nativeCanvas as? RecordingCanvas
        val width = graphicsLayerAccessor.sessionReplayGetWidth()
        val height = graphicsLayerAccessor.sessionReplayGetHeight()
        // If either dimension is zero there is nothing to capture, but the layer is still
        // registered with an empty capture list.
        if (width == 0 || height == 0) {
            try {
                drawBlock(scope)
            } finally {
                try {
                    GraphicsLayerRegistry.setLayerSegments(
                        layer = graphicsLayerAccessor,
                        captures = emptyList(),
                        density = density.density,
                        primaryCaptureId = null,
                        reuseCaptureIds = emptySet()
                    )
                } catch (_: Throwable) {
                }
            }
            return
        }
        val recordingCanvas: RecordingCanvas
        val holder: CanvasHolder
        // If preparing the recording canvas fails, draw without recording.
        try {
            // A suppressed outer recorder means this layer draws without being recorded and
            // without touching the registry.
            if (activeRecordingCanvas?.isSuppressed == true) {
                drawBlock(scope)
                return
            }
            // A nested layer draws onto the outermost root canvas, while a top-level layer uses
            // the canvas it was given.
            val rootCanvas = activeRecordingCanvas?.rootCanvas ?: sourceCanvas.nativeCanvas
            val privacyResolver = activeRecordingCanvas?.privacyResolver
                ?: NodePrivacyResolver(PrivacyConfigHolder.config)

            recordingCanvas = RecordingCanvas(
                rootCanvas,
                privacyResolver
            )
            holder = CanvasHolder()
            recordingCanvas.resetForNewFrame(
                width = width,
                height = height,
                layer = graphicsLayerAccessor
            )
        } catch (_: Throwable) {
            // Both vals are assigned only when the try block completes, which is why this catch
            // must return.
            drawBlock(scope)
            return
        }
        try {
            val previousInternal = holder.androidCanvas.internalCanvas
            holder.androidCanvas.internalCanvas = recordingCanvas
            // From here drawBlock draws into the recorder through the holder's Compose canvas.
            drawContext.canvas = holder.androidCanvas
            drawBlock(scope)
            holder.androidCanvas.internalCanvas = previousInternal
        } finally {
            // Restored in finally, so an exception from drawBlock still leaves the caller's canvas
            // in place.
            drawContext.canvas = sourceCanvas
            try {
                // Clearing the flag right after makes finishCapture run at most once.
                if (recordingCanvas.isRecordingActive) {
                    recordingCanvas.finishCapture()
                    recordingCanvas.isRecordingActive = false
                }
            } catch (_: Throwable) {
            }
        }
        // Nothing is registered for a recording that failed.
        if (recordingCanvas.isRecordingFailed) return
        try {
            GraphicsLayerRegistry.setLayerSegments(
                layer = graphicsLayerAccessor,
                captures = recordingCanvas.getCaptures(),
                density = density.density,
                primaryCaptureId = recordingCanvas.getTargetCaptureId(),
                reuseCaptureIds = recordingCanvas.getReusedIdentities()
            )
        } catch (_: Throwable) {
        }
    }
}
