/*
 * Lazily formats a log message for a config storage update failure.
 */
package com.amplitude

internal class ConfigStorageErrorMessage(private val error: Exception) : () -> String {
    internal fun message(): String = "Error updating config from storage: $error"

    override fun invoke(): String = message()
}
