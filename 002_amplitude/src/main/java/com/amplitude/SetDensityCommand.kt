/*
 * Stores a density value and sets it on the invoked canvas.
 */
package com.amplitude

import android.graphics.Canvas

internal class SetDensityCommand(private val density: Int) : Function1<Canvas, Unit> {
    override fun invoke(canvas: Canvas) {
        canvas.setDensity(density)
    }
}
