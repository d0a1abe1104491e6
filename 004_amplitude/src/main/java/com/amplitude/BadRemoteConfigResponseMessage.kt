/*
 * Builds, only when invoked, a log message giving a failed remote config response's status code
 * and body.
 */
package com.amplitude

internal class BadRemoteConfigResponseMessage(private val response: SimpleUrlResponse) : Function0<String> {
    override fun invoke() = describeFailure()

    private fun describeFailure() = "Error fetching remote config: ${response.code} ${response.body}"
}
