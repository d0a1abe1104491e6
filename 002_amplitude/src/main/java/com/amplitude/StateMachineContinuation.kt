/*
 * Resumes the owner's sendString with a null argument and returns its result.
 */
package com.amplitude

class StateMachineContinuation(
    private val owner: ContinuationUtils,
) {
    suspend fun invokeSuspend(): Any? {
        return owner.sendString(null)
    }
}
