/*
 * Keeps only the latest error as a key that joins the throwable's class name, or a message, to its
 * source with an underscore. Each record call overwrites the last key and swallows any failure.
 */
package com.amplitude

internal class ErrorSourceTracker {
    @Transient
    internal var errorKey: String? = null

    fun recordThrowable(throwable: Throwable, source: String) {
        try {
            errorKey = "${throwable::class.java.name}_$source"
        } catch (_: Throwable) {
        }
    }

    fun recordMessage(message: String, source: String) {
        try {
            errorKey = "${message}_${source}"
        } catch (_: Throwable) {
        }
    }
}
