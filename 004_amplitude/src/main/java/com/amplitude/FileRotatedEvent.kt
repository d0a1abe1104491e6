/*
 * Lazily built log message for when the current file is full and writing moves to a new file.
 */
package com.amplitude

internal class FileRotatedEvent(private val previousFile: String, private val newFile: String) :
    () -> String {
    override fun invoke(): String {
        return buildMessage()
    }

    fun buildMessage(): String {
        return "New Current file $previousFile is full, switching to new file $newFile"
    }
}
