/*
 * Canvas command that clips out the rectangle given by four integer edge coordinates when invoked.
 */
package com.amplitude

import android.graphics.Canvas

internal class ClipOutRectIntCommand(val left: Int, val top: Int, val right: Int, val bottom: Int) :
  (Canvas) -> Unit {
  override fun invoke(canvas: Canvas) {
    @Suppress("DEPRECATION")
    canvas.clipOutRect(left, top, right, bottom)
  }
}
