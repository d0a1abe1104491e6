/*
 * Singleton factory that returns a fresh single-thread scheduled executor on every invocation,
 * typed as a plain Executor.
 */
package com.amplitude

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object SingleThreadSchedulerFactory : () -> Executor {
    override fun invoke(): Executor {
        return Executors.newSingleThreadScheduledExecutor()
    }
}
