/*
 * On invoke, builds log text embedding the exception's toString from a failed storage config
 * update.
 */
package com.amplitude

class ConfigStorageErrorMessage(
    private val error: Exception,
) : () -> String {
    override fun invoke(): String = message()

    private fun message(): String = "Error updating config from storage: $error"
}
