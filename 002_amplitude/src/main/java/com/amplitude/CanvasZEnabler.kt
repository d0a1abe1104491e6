/*
 * Function object that turns on Z ordering for a given Canvas.
 */
package com.amplitude

import android.graphics.Canvas

class CanvasZEnabler : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.enableZ()
    }
}
