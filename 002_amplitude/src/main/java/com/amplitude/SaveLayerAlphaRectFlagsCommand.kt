/*
 * Replays a saveLayerAlpha call with the stored bounds, alpha and flags onto whatever Canvas it is
 * given.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.RectF

internal class SaveLayerAlphaRectFlagsCommand(
    private val rect: RectF,
    private val alpha: Int,
    private val flags: Int
) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        @Suppress("DEPRECATION")
        canvas.saveLayerAlpha(rect, alpha, flags)
    }
}
