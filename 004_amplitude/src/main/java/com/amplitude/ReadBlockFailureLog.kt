/*
 * Log text for a block read that finds nothing under the key.
 */
package com.amplitude

class ReadBlockFailureLog(private val key: String) : () -> String {
    override fun invoke(): String {
        val message = "Read data block - Unable to locate stored data for $key"
        return message
    }
}
