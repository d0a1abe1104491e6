package com.amplitude

import android.graphics.Canvas
import android.graphics.Matrix

/**
 * Canvas command that sets a [Matrix] for the canvas.
 */
internal class SetMatrixCommand(private val matrix: Matrix?) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        // A null matrix resets the canvas to identity.
        canvas.setMatrix(matrix)
    }
}
