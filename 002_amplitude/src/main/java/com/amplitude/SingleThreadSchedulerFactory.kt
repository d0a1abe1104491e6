/*
 * Each call creates a new single-thread scheduled executor that runs tasks one at a time, and the
 * caller owns its shutdown.
 */
package com.amplitude

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

object SingleThreadSchedulerFactory : () -> ScheduledExecutorService {
    override fun invoke(): ScheduledExecutorService {
        return Executors.newSingleThreadScheduledExecutor()
    }
}
