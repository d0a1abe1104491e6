/*
 * Builds a log line reporting threshold divided by counter as the average snapshot duration.
 */
package com.amplitude

internal object AverageDurationMessage : () -> String {
    override fun invoke(): String {
        return "===== Average snapshot duration: ${threshold / counter}ms ====="
    }
}
