/*
 * Lazily builds a log message with the failed remote-config response's code and body.
 */
package com.amplitude

internal class RemoteConfigError(private val result: HttpResponseHandle) : () -> String {
    override fun invoke(): String = "Error fetching remote config: ${result.code} ${result.body}"
}
