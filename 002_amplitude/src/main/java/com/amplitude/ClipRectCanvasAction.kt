/*
 * Holds a Rect and a region operation and applies them as a clip to whatever Canvas it receives.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.Region

internal class ClipRectCanvasAction(private val rect: Rect, private val op: Region.Op) : (Canvas) -> Unit {

    override fun invoke(canvas: Canvas) {
        canvas.clipRect(rect, op)
    }
}
