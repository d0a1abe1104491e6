package com.amplitude.android.sessionreplay.compose.instrumentation

import android.graphics.Canvas
import com.amplitude.RecordingCanvas

/**
 * Hook for drawing an embedded Android view inside a Compose hierarchy during recording.
 */
internal fun sessionReplayDispatchAndroidInteropDraw(
    owner: SessionReplayAndroidComposeViewAccessor,
    view: Any,
    canvas: Canvas,
) {
    // Draw into the recording canvas's root canvas when one is available.
    val context = canvas as? RecordingCanvas
    val rootCanvas = context?.rootCanvas
    // Outside a recording the original canvas is used unchanged, so normal rendering is
    // unaffected.
    val targetCanvas = rootCanvas ?: canvas
    owner.sessionReplayDrawAndroidViewOriginal(view, targetCanvas)
}
