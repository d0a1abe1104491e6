/*
 * Stores a DrawFilter and assigns it to whichever Canvas the action is later invoked with.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.DrawFilter

internal class SetDrawFilterAction(
    private val filter: DrawFilter
) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.drawFilter = filter
    }
}
