/*
 * Creates and starts a new handler thread on every invocation.
 */
package com.amplitude

import android.os.HandlerThread

object PixelCopyThreadProvider : () -> HandlerThread {
    override fun invoke(): HandlerThread {
        return HandlerThread("PixelCopyThread").also { it.start() }
    }
}
