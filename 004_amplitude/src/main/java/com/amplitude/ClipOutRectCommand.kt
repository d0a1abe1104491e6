/*
 * Canvas command that clips out the stored integer Rect whenever it is invoked.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.Rect

internal class ClipOutRectCommand(val rect: Rect) : (Canvas) -> Unit {
  override fun invoke(canvas: Canvas) {
    @Suppress("DEPRECATION")
    canvas.clipOutRect(rect)
  }
}
