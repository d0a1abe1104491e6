/*
 * Supplies a fixed log message reporting that remote config was fetched.
 */
package com.amplitude

internal object ConfigLogLambda : () -> String {
    override fun invoke(): String = "Fetched remote config"
}
