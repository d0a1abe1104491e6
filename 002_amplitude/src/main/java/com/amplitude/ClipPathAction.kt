/*
 * Holds a Path and intersects a given Canvas's clip with it when invoked.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.Path

internal class ClipPathAction(private val path: Path) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.clipPath(path)
    }
}
