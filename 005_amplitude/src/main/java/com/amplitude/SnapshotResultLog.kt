/*
 * Formats a snapshot result and its timestamp. A success shows null as the message, for example
 * "snapshot null @ 1200 ms".
 */
package com.amplitude

internal class SnapshotResultLog(
    private val result: Result<*>,
    private val timestampMs: Long,
) : () -> String {
    override fun invoke(): String = describe()

    internal fun describe(): String = "snapshot ${result.exceptionOrNull()?.message} @ $timestampMs ms"
}
