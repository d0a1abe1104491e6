package com.amplitude

import java.util.concurrent.atomic.AtomicInteger

/**
 * Creates a counter initialized to 10.
 */
internal object ThreadLocalHolder : () -> AtomicInteger {
    /**
     * Each call returns a new counter, so counters are never shared.
     */
    override fun invoke(): AtomicInteger {
        return AtomicInteger(10)
    }
}
