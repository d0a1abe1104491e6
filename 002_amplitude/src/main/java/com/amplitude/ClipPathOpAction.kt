/*
 * Holds a Path and a Region.Op and applies them together as a clip to any Canvas passed in.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Region

internal class ClipPathOpAction(
    private val path: Path,
    private val mode: Region.Op
) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.clipPath(path, mode)
    }
}
