/*
 * Wraps a Gson syntax error and, when invoked, yields the remote config parse failure text with
 * the exception message, which prints as null when absent.
 */
package com.amplitude

import com.google.gson.JsonSyntaxException

internal class RemoteConfigParseErrorMessage(
    private val error: JsonSyntaxException
) : () -> String {
    override fun invoke(): String {
        return buildMessage()
    }

    fun buildMessage(): String {
        return "Error parsing remote config from storage: ${error.message}"
    }
}
