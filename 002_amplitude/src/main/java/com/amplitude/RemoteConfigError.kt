package com.amplitude

/**
 * The message is built only when invoked, not at construction.
 */
private class RemoteConfigError(private val result: HttpResponse) : () -> String {
    override fun invoke(): String = "Error fetching remote config: ${result.code} ${result.body}"
}
