/*
 * Exposes a compose view's root LayoutInfo and original interop view draw to replay code.
 */
package com.amplitude.android.sessionreplay.compose.instrumentation

import android.graphics.Canvas
import androidx.compose.ui.layout.LayoutInfo

internal interface SessionReplayAndroidComposeViewAccessor {
    fun sessionReplayGetRoot(): LayoutInfo
    fun sessionReplayDrawAndroidViewOriginal(view: Any?, canvas: Canvas?)
}
