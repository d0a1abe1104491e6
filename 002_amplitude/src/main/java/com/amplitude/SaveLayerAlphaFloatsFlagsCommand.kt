/*
 * Stores saveLayerAlpha's bounds, alpha and flags, replays them on the canvas given to invoke, and
 * discards the returned save count.
 */
package com.amplitude

import android.graphics.Canvas

class SaveLayerAlphaFloatsFlagsCommand(
    private val left: Float,
    private val top: Float,
    private val right: Float,
    private val bottom: Float,
    private val alpha: Int,
    private val flags: Int,
) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.saveLayerAlpha(left, top, right, bottom, alpha, flags)
    }

}
