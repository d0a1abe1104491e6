/*
 * Canvas step that pushes the canvas's current state with save when invoked.
 */
package com.amplitude

import android.graphics.Canvas

internal class SaveCommand : Function1<Canvas, Unit> {
    override fun invoke(canvas: Canvas) {
        canvas.save()
    }
}
