/*
 * Canvas command that restores the canvas back to a stored save count.
 */
package com.amplitude

import android.graphics.Canvas

private class RestoreToCountCommand(val restoreCount: Int) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.restoreToCount(restoreCount)
    }
}
