package com.amplitude

/**
 * A function class that builds the missing privacy config message
 * Implementation of Function0<String> for privacy configuration issues
 */
internal object MissingPrivacyLog : Function0<String> {
    /**
     * Fixed text, so one shared object serves every log call.
     */
    override fun invoke(): String = "Missing privacy config in remote config"
}
