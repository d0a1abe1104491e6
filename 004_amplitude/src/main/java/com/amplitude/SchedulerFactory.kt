/*
 * Each call creates a new single-thread scheduled executor, so its tasks run one at a time.
 */
package com.amplitude

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.Executors

internal object SchedulerFactory : () -> ScheduledExecutorService {
    override fun invoke(): ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
}
