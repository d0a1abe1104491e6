/*
 * Sets one fixed density on each Canvas it is invoked with.
 */
package com.amplitude

import android.graphics.Canvas

internal class CanvasDensityLambda(
    private val density: Int,
) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.density = density
    }
}
