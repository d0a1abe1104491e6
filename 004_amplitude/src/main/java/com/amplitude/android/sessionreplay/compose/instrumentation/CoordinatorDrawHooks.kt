package com.amplitude.android.sessionreplay.compose.instrumentation

import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.layout.LayoutInfo
import com.amplitude.ComposePrivacyState
import com.amplitude.GraphicsLayerRegistry
import com.amplitude.RecordingCanvas
import com.amplitude.ReplayStateHolder

internal fun sessionReplayDispatchCoordinatorDraw(
    coordinator: SessionReplayCoordinatorAccessor,
    canvas: Canvas,
    parentLayer: GraphicsLayer?,
) {
    // With replay disabled the draw runs untouched and none of the recording state is read.
    if (!ReplayStateHolder.replayEnabled) {
        coordinator.sessionReplayDrawOriginal(canvas, parentLayer)
        return
    }

    // Read the coordinator's own layer via the accessor. A failed read treats
    // this coordinator as having no layer of its own.
    var coordinatorLayer: SessionReplayGraphicsLayerAccessor? = null
    try {
        // Any throw from the accessor is swallowed so a recording failure can never break the
        // app's own draw.
        coordinatorLayer = coordinator.sessionReplayOwnedLayer?.sessionReplayGetGraphicsLayer()
    } catch (e: Throwable) {
        // Treat layer as null
    }

    val context = canvas.nativeCanvas as? RecordingCanvas
    if (context == null) {
        // Only recording canvases need privacy handling; a normal screen draw goes straight
        // through.
        coordinator.sessionReplayDrawOriginal(canvas, parentLayer)
        return
    }

    val currentLayoutInfo: LayoutInfo? = try {
        coordinator.sessionReplayGetLayoutInfo()
    } catch (_: Throwable) {
        null
    }

    val currentPrivacyValue = try {
        context.privacyResolver.resolvePrivacy(layoutInfo = currentLayoutInfo)
    } catch (_: Throwable) {
        // If privacy cannot be resolved the default state is used rather than aborting the draw.
        ComposePrivacyState.DEFAULT
    }

    // Prefer the coordinator's own layer; fall back to the parent layer.
    val currentLayer = coordinatorLayer ?: (parentLayer as? SessionReplayGraphicsLayerAccessor)

    // When this coordinator draws the target layer, pass its layout info to the recording canvas.
    if (currentLayer != null && currentLayer === context.targetLayer) {
        try {
            // Failure here is ignored; the draw below still runs.
            context.resolveLayerId(currentLayoutInfo)
        } catch (_: Throwable) {
        }
    }

    // If privacy resolves to suppress mode, raise suppressDepth while drawing;
    // otherwise set text masking for the duration of the draw.
    val shouldSuppressRecording = currentPrivacyValue.privacyMode.shouldSuppress

    if (shouldSuppressRecording) {
        // A layer other than the target layer is removed from the registry.
        if (currentLayer != null && currentLayer !== context.targetLayer) {
            // A suppressed layer is dropped from the registry so its cached capture cannot be
            // replayed elsewhere; the target layer is kept because it is the one being recorded.
            GraphicsLayerRegistry.removeLayer(currentLayer)
        }
        // Depth is a counter so nested suppressed coordinators stack; the finally block restores
        // it even if drawing throws, and never lets it go negative.
        context.suppressDepth++
        try {
            coordinator.sessionReplayDrawOriginal(canvas, parentLayer)
        } finally {
            context.suppressDepth = (context.suppressDepth - 1).coerceAtLeast(0)
        }
    } else {
        // Non-suppress mode: apply masking to text descendants
        val maskText = currentPrivacyValue.shouldMaskText
        val previousTransformText = context.transformText
        context.transformText = maskText
        try {
            coordinator.sessionReplayDrawOriginal(canvas, parentLayer)
        } finally {
            // The previous flag is restored so text masking applies only to this coordinator's
            // subtree, not to siblings drawn afterwards.
            context.transformText = previousTransformText
        }
    }

}
