package com.amplitude.android.sessionreplay.compose.instrumentation

import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.nativeCanvas
import com.amplitude.ComposePrivacyState
import com.amplitude.RecordingCanvas
import com.amplitude.ReplayLayerRegistry
import com.amplitude.ReplayFlags

/**
 * Replay-only side effects around Compose NodeCoordinator.draw().
 *
 * The original instance method always runs. When drawing through a [RecordingCanvas], the draw
 * decision either raises the suppress depth around the draw or sets the suppressed flag of the
 * canvas while the original executes.
 */
internal fun sessionReplayDispatchCoordinatorDraw(
    coordinator: SessionReplayCoordinatorAccessor,
    canvas: Canvas,
    parentLayer: GraphicsLayer?,
) {
    if (!ReplayFlags.enabled) {
        // Fast path: replay disabled.
        coordinator.sessionReplayDrawOriginal(canvas, parentLayer)
        return
    }

    val ownedGraphicsLayer =
        try {
            // A failure reading the owned layer is treated as no owned layer, and replay continues
            // without a layer id.
            coordinator.sessionReplayOwnedLayer?.sessionReplayGetGraphicsLayer()
        } catch (_: Throwable) {
            null
        }

    val replayCanvas = canvas.nativeCanvas as? RecordingCanvas
    if (replayCanvas == null) {
        coordinator.sessionReplayDrawOriginal(canvas, parentLayer)
        return
    }

    val layoutInfo =
        try { coordinator.sessionReplayGetLayoutInfo() } catch (_: Throwable) { null }
    val directive =
        try {
            // If the decider throws, the default decision is used, so the original draw still
            // runs.
            replayCanvas.privacyResolver.resolve(layoutInfo)
        } catch (_: Throwable) {
            ComposePrivacyState.DEFAULT
        }
    // The owned graphics layer takes priority; the parent layer is used only when this coordinator
    // owns none.
    val replayNodeId = ownedGraphicsLayer ?: (parentLayer as? SessionReplayGraphicsLayerAccessor)

    // Refresh the layout state when the root layer of the canvas draws.
    if (replayNodeId != null && replayNodeId === replayCanvas.graphicsLayer) {
        try {
            replayCanvas.updateLayerId(layoutInfo)
        } catch (_: Throwable) {
            // Non-fatal
        }
    }

    if (directive.privacyMode.isBlocking()) {
        // The root layer is refreshed through updateLayout above, so only non-root layers are
        // marked dirty.
        if (replayNodeId != null && replayNodeId !== replayCanvas.graphicsLayer) {
            ReplayLayerRegistry.removeLayer(replayNodeId)
        }

        // Raise the suppress depth around the original draw and lower it in finally, never below
        // zero, so a throwing draw cannot leave the canvas suppressed.
        replayCanvas.drawSuppressDepth++
        try {
            coordinator.sessionReplayDrawOriginal(canvas, parentLayer)
        } finally {
            replayCanvas.drawSuppressDepth = (replayCanvas.drawSuppressDepth - 1).coerceAtLeast(0)
        }
        return
    }

    // Suppress child canvas commands while the original executes, as the decision asks.
    val prevSuppressed = replayCanvas.maskText
    replayCanvas.maskText = directive.maskText
    try {
        coordinator.sessionReplayDrawOriginal(canvas, parentLayer)
    } finally {
        replayCanvas.maskText = prevSuppressed
    }
}
