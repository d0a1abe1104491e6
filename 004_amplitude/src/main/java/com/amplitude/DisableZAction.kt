/*
 * Turns off Z support on a canvas when invoked as an action.
 */
package com.amplitude

import android.graphics.Canvas

internal class DisableZAction : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.disableZ()
    }
}
