package com.amplitude.android.sessionreplay.compose.instrumentation

import android.graphics.Canvas
import com.amplitude.RecordingCanvas

/**
 * Replay-only interception point for Android Views embedded in Compose.
 *
 * When the interop view is drawn through a [RecordingCanvas], the original View draw goes to the
 * canvas wrapped by that [RecordingCanvas] instead.
 */
internal fun sessionReplayDispatchAndroidInteropDraw(
    owner: SessionReplayAndroidComposeViewAccessor,
    view: Any,
    canvas: Canvas,
) {
    val target = if (canvas is RecordingCanvas) canvas.delegate else canvas
    owner.sessionReplayDrawAndroidViewOriginal(view, target)
}
