/*
 * Builds the log message for a failure to register activity lifecycle callbacks, computed only
 * when invoked.
 */
package com.amplitude

internal class ActivityCallbackErrorLambda(
    private val error: Throwable,
) : () -> String {
    fun message(): String = "Error registering activity lifecycle callbacks: $error"

    override fun invoke(): String = message()
}
