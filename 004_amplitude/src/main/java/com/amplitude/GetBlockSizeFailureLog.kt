/*
 * Log text for a block size lookup that finds nothing under the key.
 */
package com.amplitude

class GetBlockSizeFailureLog(private val key: String) : () -> String {
    override fun invoke(): String {
        val message = "Get data block size - Unable to locate stored data for $key"
        return message
    }
}
