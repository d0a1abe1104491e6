/*
 * Produces a lazy log message that embeds the thrown error's string form.
 */
package com.amplitude

class ConnectionErrorLog(val error: Throwable) : () -> String {
    override fun invoke(): String = "Connection Error: $error"
}
