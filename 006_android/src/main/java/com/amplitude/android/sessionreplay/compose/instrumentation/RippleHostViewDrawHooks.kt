package com.amplitude.android.sessionreplay.compose.instrumentation

import android.graphics.Canvas
import com.amplitude.ReplayCanvas

/**
 * Replay-only interception of RippleHostView.draw(Canvas).
 *
 * When the host view is drawn through a [ReplayCanvas], the original draw goes to the canvas
 * wrapped by that [ReplayCanvas] instead.
 */
internal fun sessionReplayDispatchRippleHostViewDraw(
    host: SessionReplayRippleHostViewDrawAccessor,
    canvas: Canvas,
) {
    // A ReplayCanvas that wraps no canvas is passed on unchanged, so the original draw always gets
    // a canvas.
    val target =
        when (canvas) {
            is ReplayCanvas -> canvas.canvas ?: canvas
            else -> canvas
        }
    host.sessionReplayDrawOriginal(target)
}
