/*
 * Canvas command that undoes the most recent save by calling restore.
 */
package com.amplitude

import android.graphics.Canvas

private class RestoreCommand : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.restore()
    }
}
