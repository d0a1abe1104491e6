/*
 * Wraps a Path as a callable that clips whatever Canvas it is given to that path.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.Path

internal class ClipPathCommand(
    private val path: Path
) : Function1<Canvas, Unit> {
    override fun invoke(canvas: Canvas) {
        canvas.clipPath(path)
    }
}
