/*
 * Replaces a Canvas's current matrix with the stored one when invoked, rather than combining the
 * two.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.Matrix

internal class SetMatrixAction(
    private val matrix: Matrix
) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.setMatrix(matrix)
    }
}
