/*
 * Restores a canvas to a save count recorded earlier, undoing every save made after it.
 */
package com.amplitude

import android.graphics.Canvas

/**
 * Lambda object - canvas restore action.
 */
internal class CanvasRestoreAction(private val saveCount: Int) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.restoreToCount(saveCount)
    }
}
