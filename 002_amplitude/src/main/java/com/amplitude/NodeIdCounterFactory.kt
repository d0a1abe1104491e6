/*
 * Gives each caller its own unshared AtomicInteger, so each holder counts ids on its own.
 */
package com.amplitude

import java.util.concurrent.atomic.AtomicInteger

internal object NodeIdCounterFactory : () -> AtomicInteger {
    /**
     * Each call returns a fresh counter that starts at 10.
     */
    override fun invoke(): AtomicInteger = AtomicInteger(10)
}
