package com.amplitude

import android.graphics.Canvas
import android.graphics.DrawFilter

/**
 * Canvas command that sets a [DrawFilter] for the canvas.
 */
internal class SetDrawFilterCommand(private val filter: DrawFilter?) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        // A null filter removes any filter set earlier.
        canvas.drawFilter = filter
    }
}
