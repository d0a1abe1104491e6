package com.amplitude

/**
 * Message indicating that the incoming remote configuration is missing a privacy config entry.
 * Used when logging remote config.
 */
internal object MissingPrivacyConfigMessage : () -> String {
    override fun invoke(): String {
        // Fixed text, no state captured.
        return "Missing privacy config in remote config"
    }

}
