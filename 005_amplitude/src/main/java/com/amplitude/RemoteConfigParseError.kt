/*
 * Lazily builds the log text for remote-config JSON that Gson failed to parse, using the
 * exception's message.
 */
package com.amplitude

import com.google.gson.JsonSyntaxException

internal class RemoteConfigParseError(private val error: JsonSyntaxException) : () -> String {
    override fun invoke(): String {
        return buildMessage()
    }

    fun buildMessage(): String {
        return "Error parsing remote config: ${error.message}"
    }
}
