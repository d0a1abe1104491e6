/*
 * Canvas step that rotates the canvas by the stored degrees when invoked.
 */
package com.amplitude

import android.graphics.Canvas

internal class RotateCommand(private val degrees: Float) : Function1<Canvas, Unit> {
    override fun invoke(canvas: Canvas) {
        canvas.rotate(degrees)
    }
}
