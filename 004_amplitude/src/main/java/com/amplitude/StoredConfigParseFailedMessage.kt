package com.amplitude

import com.google.gson.JsonSyntaxException

internal class StoredConfigParseFailedMessage(private val parseError: JsonSyntaxException) :
    () -> String {
    /**
     * A parse error with no message prints as "null".
     */
    override fun invoke(): String {
        return buildMessage()
    }

    fun buildMessage(): String {
        return "Error parsing remote config from storage: ${parseError.message}"
    }
}
