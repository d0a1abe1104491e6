package com.amplitude

import com.google.gson.JsonSyntaxException

/**
 * Message that reports a JSON parsing error while loading the stored remote configuration.
 * Used when logging remote config parsing failures.
 */
internal class RemoteConfigParseErrorMessage(private val error: JsonSyntaxException) : () -> String {
    private fun message(): String {
        // Only the exception message is included, not its stack trace.
        return "Error parsing remote config from storage: ${error.message}"
    }

    override fun invoke(): String {
        return message()
    }

}
