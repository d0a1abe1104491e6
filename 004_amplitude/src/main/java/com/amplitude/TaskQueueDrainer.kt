/*
 * Runs queued tasks one at a time until the channel closes, pausing 100 ms after each one and
 * logging any failure without stopping.
 */
package com.amplitude

import kotlinx.coroutines.delay

internal class TaskQueueDrainer(private val owner: TaskQueue) {
    suspend fun drain() {
        for (task in owner.taskChannel) {
            try {
                task.invoke()
                delay(100)
            } catch (throwable: Throwable) {
                owner.logger.errorWithStack(throwable, DebouncerErrorMessage)
            }
        }
    }
}
