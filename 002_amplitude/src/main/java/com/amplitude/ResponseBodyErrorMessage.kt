/*
 * Supplies a fixed log message for when a response body cannot be read.
 */
package com.amplitude

internal class ResponseBodyErrorMessage : () -> Any {
    override fun invoke(): Any = "Error: Unable to read response body"
}
