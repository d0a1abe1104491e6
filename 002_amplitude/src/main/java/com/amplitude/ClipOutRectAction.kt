/*
 * Wraps one clipOutRect call with fixed bounds as a function, so it can be stored and replayed
 * later on any Canvas.
 */
package com.amplitude

import android.graphics.Canvas

internal class ClipOutRectAction(
    private val left: Float,
    private val top: Float,
    private val right: Float,
    private val bottom: Float
) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.clipOutRect(left, top, right, bottom)
    }
}
