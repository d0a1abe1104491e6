/*
 * Wraps a Path and a Region.Op as a callable that applies that clip operation to whatever Canvas
 * it is given.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Region

internal class ClipPathOpCommand(
    private val path: Path,
    private val op: Region.Op
) : Function1<Canvas, Unit> {
    override fun invoke(canvas: Canvas) {
        canvas.clipPath(path, op)
    }
}
