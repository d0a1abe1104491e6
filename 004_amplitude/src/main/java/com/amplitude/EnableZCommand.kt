/*
 * Canvas command object that calls enableZ on whatever canvas it is invoked with.
 */
package com.amplitude

import android.graphics.Canvas

private class EnableZCommand : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.enableZ()
    }
}
