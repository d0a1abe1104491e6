/*
 * Stores a saveLayer call's bounds and paint as a function value that replays the call on
 * whichever Canvas it is given.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.Paint

internal class SaveLayerAction(
    private val left: Float,
    private val top: Float,
    private val right: Float,
    private val bottom: Float,
    private val paint: Paint,
) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        // The returned save count is dropped, so a later restore on the same canvas must balance
        // this.
        canvas.saveLayer(
            left,
            top,
            right,
            bottom,
            paint
        )
    }
}
