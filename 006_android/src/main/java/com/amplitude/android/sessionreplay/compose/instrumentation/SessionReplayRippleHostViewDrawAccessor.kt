/*
 * Exposes the ripple host view's original draw to the replay dispatcher.
 */
package com.amplitude.android.sessionreplay.compose.instrumentation

import android.graphics.Canvas

internal interface SessionReplayRippleHostViewDrawAccessor {
    fun sessionReplayDrawOriginal(canvas: Canvas)
}
