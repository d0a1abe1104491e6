/*
 * Replays a clipOutPath with the stored Path onto each Canvas it is invoked with.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.Path

internal class ClipOutPathCommand(private val path: Path) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.clipOutPath(path)
    }
}
