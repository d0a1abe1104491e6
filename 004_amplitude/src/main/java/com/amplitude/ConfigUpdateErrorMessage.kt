/*
 * Supplies on invocation the log text for a failed config update from storage.
 */
package com.amplitude

private class ConfigUpdateErrorMessage(
    private val exception: Exception,
) : () -> String {
    override fun invoke(): String = "Error updating config from storage: $exception"
}
