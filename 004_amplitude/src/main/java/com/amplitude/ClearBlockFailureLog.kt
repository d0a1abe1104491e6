/*
 * Log text for a clear that finds nothing stored under the key.
 */
package com.amplitude

class ClearBlockFailureLog(private val key: String) : () -> String {
    override fun invoke(): String {
        val message = "Clear data block - Unable to locate stored data for $key"
        return message
    }
}
