package com.amplitude.android.sessionreplay.compose.instrumentation

import android.graphics.Canvas
import com.amplitude.ReplayCanvas

/**
 * Replay-only interception point for Android Views embedded in Compose.
 *
 * When the interop view is drawn through a [ReplayCanvas], the original View draw goes to the
 * canvas wrapped by that [ReplayCanvas] instead.
 */
internal fun sessionReplayDispatchAndroidInteropDraw(
    owner: SessionReplayAndroidComposeViewAccessor,
    view: Any,
    canvas: Canvas,
) {
    // A ReplayCanvas that wraps no canvas is passed on as is, so the original draw always gets a
    // non-null canvas.
    val target = if (canvas is ReplayCanvas) canvas.canvas ?: canvas else canvas
    owner.sessionReplayDrawAndroidViewOriginal(view, target)
}
