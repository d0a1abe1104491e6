/*
 * Runs a ripple host view's original draw on the root canvas when handed a RecordingCanvas, and on
 * the given canvas otherwise.
 */
package com.amplitude.android.sessionreplay.compose.instrumentation

import android.graphics.Canvas
import com.amplitude.RecordingCanvas

internal fun sessionReplayDispatchRippleHostViewDraw(
    host: SessionReplayRippleHostViewDrawAccessor,
    canvas: Canvas,
) {
    val recordingCanvas = canvas as? RecordingCanvas
    val targetCanvas = recordingCanvas?.rootCanvas ?: canvas
    host.sessionReplayDrawOriginal(targetCanvas)
}
