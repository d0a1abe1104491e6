/*
 * Wraps Canvas.disableZ so it can be invoked as a callable action.
 */
package com.amplitude

import android.graphics.Canvas

class DisableZAction {
    operator fun invoke(canvas: Canvas) {
        canvas.disableZ()
    }
}
