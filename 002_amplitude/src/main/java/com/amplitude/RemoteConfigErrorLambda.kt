/*
 * Supplies a log message for a remote config JSON parse failure, built from the exception's
 * message when invoked.
 */
package com.amplitude

import com.google.gson.JsonSyntaxException

internal class RemoteConfigErrorLambda(private val error: JsonSyntaxException) : () -> String {
    val errorMessage: String
        get() {
            return "Error parsing remote config: ${error.message}"
        }

    override fun invoke(): String {
        return errorMessage
    }
}
