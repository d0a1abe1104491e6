/*
 * Canvas command that saves the current matrix and clip state.
 */
package com.amplitude

import android.graphics.Canvas

internal object SaveCommand : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.save()
    }
}
