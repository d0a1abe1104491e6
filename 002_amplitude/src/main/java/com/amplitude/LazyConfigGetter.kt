/*
 * Each call wraps a new lazy and reads it at once, so the function runs again on every invocation.
 */
package com.amplitude

internal class LazyConfigGetter(
    private val config: SessionReplayOptions,
    private val function: (SessionReplayOptions) -> Any?
) : () -> Any? {
    override fun invoke(): Any? {
        return lazy(LazyInvoker(config, function)).value
    }
}
