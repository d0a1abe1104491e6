/*
 * Singleton function that returns the same fixed error message string on every call.
 */
package com.amplitude

object ErrorSource : Function0<String> {
    override fun invoke(): String {
        return "ComposeCaptureBitmapRendering: failed to encode capture"
    }
}
