/*
 * Lazily builds the diagnostics-snapshot error message from the throwable's string form.
 */
package com.amplitude

class SnapshotErrorLog(val error: Throwable):() -> String {

    override operator fun invoke(): String = message()

    fun message(): String {
        return "Error creating diagnostics snapshot: $error"
    }
}
