/*
 * Builds, only when invoked, a log message about a failed remote config update that includes the
 * exception.
 */
package com.amplitude

internal class ConfigFetchErrorMessage(private val error: Exception) : () -> String {
    override fun invoke() = errorMessage()

    private fun errorMessage() = "Error updating config from remote: $error"
}
