/*
 * Wraps a single replay event in a one-element list for the recorder.
 */
package com.amplitude

class StoreEventReference(private val receiver: Recorder) : (ReplayEvent) -> Unit {

    override fun invoke(event: ReplayEvent) {
        receiver.onEvents(listOf(event))
    }
}
