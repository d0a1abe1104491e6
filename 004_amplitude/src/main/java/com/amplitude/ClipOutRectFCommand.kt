/*
 * Canvas command that clips out the stored float RectF when invoked.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.RectF

internal class ClipOutRectFCommand(val rect: RectF) : (Canvas) -> Unit {
  override fun invoke(canvas: Canvas) {
    canvas.clipOutRect(rect)
  }
}
