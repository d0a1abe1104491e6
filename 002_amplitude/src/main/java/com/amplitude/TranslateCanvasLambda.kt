/*
 * Shifts a given canvas's origin by the held x and y offsets.
 */
package com.amplitude

import android.graphics.Canvas

internal class TranslateCanvasLambda (val translateX: Float, val translateY: Float) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.translate(translateX, translateY)
    }
}
