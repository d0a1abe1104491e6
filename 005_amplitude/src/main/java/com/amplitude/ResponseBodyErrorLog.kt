/*
 * Produces a fixed lazy log message for a response body that cannot be read.
 */
package com.amplitude

internal class ResponseBodyErrorLog : () -> String {
    override fun invoke(): String = "Error: Unable to read response body"
}
