/*
 * Canvas command that clips out the rectangle given by four float edge coordinates when invoked.
 */
package com.amplitude

import android.graphics.Canvas

internal class ClipOutRectFloatCommand(val left: Float, val top: Float, val right: Float, val bottom: Float) :
  (Canvas) -> Unit {
  override fun invoke(canvas: Canvas) {
    @Suppress("DEPRECATION")
    canvas.clipOutRect(left, top, right, bottom)
  }
}
