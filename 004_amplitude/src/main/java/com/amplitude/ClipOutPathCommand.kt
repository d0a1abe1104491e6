/*
 * Canvas command that clips out the stored path whenever it is invoked.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.Path

internal class ClipOutPathCommand(val path: Path) : (Canvas) -> Unit {
  override fun invoke(canvas: Canvas) {
    @Suppress("DEPRECATION")
    canvas.clipOutPath(path)
  }
}
