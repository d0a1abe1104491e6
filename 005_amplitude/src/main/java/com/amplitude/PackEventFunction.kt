/*
 * Wraps encoder.pack as a function value turning an RREvent into a String.
 */
package com.amplitude

internal class PackEventFunction(private val encoder: EventEncoder) : (RREvent) -> String {
    override fun invoke(event: RREvent): String {
        return encoder.pack(event)
    }
}
