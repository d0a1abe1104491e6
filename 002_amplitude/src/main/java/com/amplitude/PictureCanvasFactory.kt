/*
 * Starts recording on a Picture and returns the canvas whose draw calls it captures.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.Picture

internal object PictureCanvasFactory : (Picture, Int, Int) -> Canvas {
    override fun invoke(picture: Picture, width: Int, height: Int): Canvas = picture.beginRecording(width, height)
}
