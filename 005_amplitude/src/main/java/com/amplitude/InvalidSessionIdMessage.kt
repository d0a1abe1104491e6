package com.amplitude

/**
 * Log message emitted when a session is not recorded due to invalid sessionId.
 *
 * Configured as: { "Session is not being recorded due to invalid sessionId. sessionId must be a positive integer, usually Date().time, or a non-empty string." }
 */
internal object InvalidSessionIdMessage : () -> String {
    override fun invoke(): String {
        // The text states the rule for a valid sessionId: a positive integer or a non-empty
        // string.
        return "Session is not being recorded due to invalid sessionId. sessionId must be a positive integer, usually Date().time, or a non-empty string."
    }

}
