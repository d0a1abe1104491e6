/*
 * Message supplier that returns the same fixed remote-config text on every call.
 */
package com.amplitude

internal object FetchedConfigMessage : () -> String {
    override fun invoke(): String = "Fetched remote config"
}
