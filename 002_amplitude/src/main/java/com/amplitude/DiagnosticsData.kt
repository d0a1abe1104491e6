/*
 * Each trackError call overwrites the single stored string, so only the latest error survives.
 */
package com.amplitude

/**
 * The shared record behind Diagnostics: the most recent tracked error, as "source: description".
 */
internal class DiagnosticsData {
    /**
     * Volatile, so a write on one thread is seen by readers on other threads.
     */
    @Volatile
    var lastError: String? = null
        private set

    fun trackError(throwable: Throwable, source: String) {
        lastError = "$source: ${throwable::class.java.name}: ${throwable.message}"
    }

    fun trackError(errorMessage: String, source: String) {
        lastError = "$source: $errorMessage"
    }
}
