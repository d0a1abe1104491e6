/*
 * Holds a clip rectangle and region operation, then applies both to whatever canvas it is invoked
 * with.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.Region

class ClipRectAction2(
    private val left: Float,
    private val top: Float,
    private val right: Float,
    private val bottom: Float,
    private val clipOp: Region.Op,
) {
    operator fun invoke(canvas: Canvas) {
        canvas.clipRect(left, top, right, bottom, clipOp)
    }
}
