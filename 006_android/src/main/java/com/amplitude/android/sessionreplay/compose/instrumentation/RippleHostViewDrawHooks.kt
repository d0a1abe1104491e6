package com.amplitude.android.sessionreplay.compose.instrumentation

import android.graphics.Canvas
import com.amplitude.RecordingCanvas

/**
 * Replay-only interception of RippleHostView.draw(Canvas).
 *
 * When the host view is drawn through a [RecordingCanvas], the original draw goes to the canvas
 * wrapped by that [RecordingCanvas] instead.
 */
internal fun sessionReplayDispatchRippleHostViewDraw(
    host: SessionReplayRippleHostViewDrawAccessor,
    canvas: Canvas,
) {
    val target =
        when (canvas) {
            is RecordingCanvas -> canvas.delegate
            else -> canvas
        }
    host.sessionReplayDrawOriginal(target)
}
