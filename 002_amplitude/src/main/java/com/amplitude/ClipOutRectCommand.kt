/*
 * Stores a rect and, when invoked, clips it out of the given canvas.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.Rect

class ClipOutRectCommand(
    private val rect: Rect,
) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.clipOutRect(rect)
    }
}
