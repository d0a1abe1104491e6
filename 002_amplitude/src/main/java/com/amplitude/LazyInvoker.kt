/*
 * Applies the stored function to the stored options each time it is invoked.
 */
package com.amplitude

internal class LazyInvoker(
    private val config: SessionReplayOptions,
    private val function: (SessionReplayOptions) -> Any?
) : () -> Any? {
    override fun invoke(): Any? = function(config)
}
