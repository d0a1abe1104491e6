/*
 * Begins recording into the given Picture at width by height, returning its drawing Canvas.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.Picture

internal object PictureCanvasFactory : (Picture, Int, Int) -> Canvas {
    override fun invoke(picture: Picture, width: Int, height: Int): Canvas {
        return picture.beginRecording(width, height)
    }
}
