/*
 * Forwards an event as a one-item list to the store's sink, if set.
 */
package com.amplitude

internal class StoreEventReference(
    private val receiver: RREventStore,
) : (RecordingEvent) -> Unit {
    override fun invoke(p0: RecordingEvent) {
        receiver.eventSink?.invoke(listOf(p0))
    }
}
