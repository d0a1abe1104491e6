/*
 * Supplies the fixed log text for a low-memory stop.
 */
package com.amplitude

internal object LowMemoryStopMessage : () -> String {
    override fun invoke(): String = "In low memory state, clearing cache and stopping session replay"
}
