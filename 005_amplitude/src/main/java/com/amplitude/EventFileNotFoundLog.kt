/*
 * Produces a lazy log message that names a missing event storage path.
 */
package com.amplitude

class EventFileNotFoundLog(val path: String) : () -> String {
    override fun invoke(): String = "Event storage file not found: ${this.path}"
}
