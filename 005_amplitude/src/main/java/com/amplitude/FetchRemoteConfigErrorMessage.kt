/*
 * Lazily builds the log text for a failed remote-config fetch from the response's status code and
 * body.
 */
package com.amplitude

internal class FetchRemoteConfigErrorMessage(private val response: SimpleUrlResponse) : () -> String {
    override fun invoke(): String {
        return buildMessage()
    }

    fun buildMessage(): String {
        return "Error fetching remote config: ${response.code} ${response.body}"
    }
}
