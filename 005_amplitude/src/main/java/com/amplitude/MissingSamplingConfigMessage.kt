package com.amplitude

/**
 * Message indicating that the incoming remote configuration is missing a sampling config entry.
 * Used when logging remote config.
 */
internal object MissingSamplingConfigMessage : () -> String {
    override fun invoke(): String {
        return "Missing sampling config in remote config"
    }

}
