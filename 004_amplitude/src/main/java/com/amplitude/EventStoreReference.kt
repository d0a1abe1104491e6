package com.amplitude

/**
 * Stores a single [RecordingEvent] through the owning [WebViewManager]'s store function.
 */
class EventStoreReference(private val receiver: WebViewManager) : (RecordingEvent) -> Unit {
    override fun invoke(event: RecordingEvent) {
        // Wraps the single event in a one-element list because the store only accepts batches.
        receiver.storeEvents(listOf(event))
    }
}
