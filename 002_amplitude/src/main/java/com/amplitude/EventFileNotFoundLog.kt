/*
 * Builds the error message for an event storage file that was not found.
 */
package com.amplitude

class EventFileNotFoundLog(
    private val filePath: String,
) {
    fun buildMessage(): String {
        return "Event storage file not found: $filePath"
    }
}
