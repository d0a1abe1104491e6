/*
 * Builds a Compose draw error message from the error's message when invoked.
 */
package com.amplitude

internal class RenderFailed(val error: Throwable) : () -> Any {
    fun threadName(): String = "Compose draw error: ${error.message}"

    override fun invoke(): Any {
        return threadName()
    }
}
