/*
 * Canvas action that moves a canvas origin by a fixed x and y offset on each call.
 */
package com.amplitude

import android.graphics.Canvas

internal class TranslateCanvasAction(private val translateX: Float, private val translateY: Float) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.translate(translateX, translateY)
    }
}
