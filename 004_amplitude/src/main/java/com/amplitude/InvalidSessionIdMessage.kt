/*
 * A single shared object returns this fixed message for sessions dropped over an invalid session
 * id.
 */
package com.amplitude

object InvalidSessionIdMessage : () -> String {
    override fun invoke(): String {
        return "Session is not being recorded due to invalid sessionId. " +
            "sessionId must be a positive integer, usually Date().time, or a non-empty string."
    }

}
