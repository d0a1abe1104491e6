/*
 * Stores x and y factors and applies them to a canvas's scale.
 */
package com.amplitude

import android.graphics.Canvas

internal class ScaleCommand(private val scaleX: Float, private val scaleY: Float) : Function1<Canvas, Unit> {
    override fun invoke(canvas: Canvas) {
        canvas.scale(scaleX, scaleY)
    }
}
