/*
 * Supplies a snapshot log message as a String function; a successful result reads like "snapshot
 * null @ 1200 ms".
 */
package com.amplitude

internal class SnapshotResultDescriber(
    private val result: kotlin.Result<Unit>,
    private val timestampMs: Long
) : () -> String {
    fun describe(): String = "snapshot ${result.exceptionOrNull()?.message} @ $timestampMs ms"

    override fun invoke(): String = describe()
}
