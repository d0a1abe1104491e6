package com.amplitude

/**
 * Log message "[tag] message" for an error, prefixed with the session's tag.
 */
internal class TaggedErrorMessage(val tag: ChannelSession, val error: Throwable) : () -> Any {
    fun errorMessage(): String = "[${tag.tag}] ${error.message}"

    override fun invoke(): Any {
        // A null error message shows as "null" after the tag.
        return errorMessage()
    }
}
