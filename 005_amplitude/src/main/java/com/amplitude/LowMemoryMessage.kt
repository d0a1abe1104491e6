/*
 * Supplies a constant low-memory log message each time it is invoked.
 */
package com.amplitude

internal object LowMemoryMessage : () -> Any {
    override fun invoke(): Any = "In low memory state, clearing cache and stopping session replay"
}
