/*
 * Supplies fixed text, built on each call, for a session skipped because its sessionId was
 * rejected.
 */
package com.amplitude

internal object InvalidSessionIdMessage : () -> String {
    override fun invoke(): String {
        return "Session is not being recorded due to invalid sessionId. " +
            "sessionId must be a positive integer, usually Date().time, or a non-empty string."
    }
}
