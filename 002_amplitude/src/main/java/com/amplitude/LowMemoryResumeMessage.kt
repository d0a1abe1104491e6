/*
 * Singleton function object that returns the same fixed message text on every call.
 */
package com.amplitude

internal object LowMemoryResumeMessage : () -> String {
    override fun invoke(): String = "No longer in low memory state, resuming session replay"
}
