/*
 * Builds, when invoked, a log message from a remote config JSON syntax error's message.
 */
package com.amplitude

import com.google.gson.JsonSyntaxException

internal class RemoteConfigParseFailedMessage(private val error: JsonSyntaxException) : Function0<String> {
    override fun invoke() = describeParseError()

    private fun describeParseError() = "Error parsing remote config: ${error.message}"
}
