/*
 * A lazy log message for rolling over from a full file; invoke returns buildMessage's text.
 */
package com.amplitude

class FileRolloverLog(
    private val oldFile: String,
    private val newFile: String,
) : () -> String {
    override fun invoke(): String = buildMessage()

    fun buildMessage(): String {
        return "New Current file $oldFile is full, switching to new file $newFile"
    }
}
