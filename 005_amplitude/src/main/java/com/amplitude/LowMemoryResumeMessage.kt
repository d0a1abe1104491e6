package com.amplitude

/**
 * Message factory for low memory — no params, no state capture.
 */
internal object LowMemoryResumeMessage : () -> String {
    /**
     * Single shared instance. The text is constant and captures no state.
     */
    override fun invoke(): String = "No longer in low memory state, resuming session replay"
}
