/*
 * Rotates the given canvas by a fixed number of degrees when invoked.
 */
package com.amplitude

import android.graphics.Canvas

class RotateCommand(
    private val degrees: Float,
) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.rotate(degrees)
    }
}
