/*
 * Supplies a fixed log message for when a response body cannot be read.
 */
package com.amplitude

internal class ResponseBodyErrorMessage : () -> String {
    override fun invoke(): String = "Error: Unable to read response body"
}
