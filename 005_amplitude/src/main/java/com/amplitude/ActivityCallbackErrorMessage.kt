/*
 * Supplies, when invoked, a log text for a failed lifecycle-callback registration.
 */
package com.amplitude

internal class ActivityCallbackErrorMessage(val error: Throwable) : () -> String {
    override fun invoke(): String {
        return "Error registering activity lifecycle callbacks: $error"
    }
}
