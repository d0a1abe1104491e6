package com.amplitude

/**
 * Message emitted when the event writer rotates to a new file.
 */
internal class FileRotationMessage(private val previousFileName: String, private val newFileName: String) : () -> String {
    private fun message(): String {
        // The previous file name is the one reported as full.
        return "New Current file $previousFileName is full, switching to new file ${newFileName}"
    }

    override fun invoke(): String {
        return message()
    }

}
