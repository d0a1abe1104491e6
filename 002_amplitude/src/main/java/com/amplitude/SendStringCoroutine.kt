/*
 * Writes the message to the owner's storage, cast to BaseSessionStorage.
 */
package com.amplitude

internal class SendStringCoroutine(
    private val owner: ContinuationUtils,
    private val message: String,
) {
    suspend fun run() {
        (owner.storage as BaseSessionStorage).write(message)
    }
}
