/*
 * Logs the snapshot failure message with its time, printing null when the result succeeded.
 */
package com.amplitude

class SnapshotResultLog(
    private val result: Result<Long>,
    private val time: Long,
) {
    fun buildMessage(): String {
        return "snapshot ${result.exceptionOrNull()?.message} @ $time ms"
    }
}
