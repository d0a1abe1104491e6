package com.amplitude

class EventStoreForwarder(
    private val eventPlugin: FlutterViewRegistry,
) {
    /**
     * Sends the event as a one-item list; it is dropped if no handler is set.
     */
    fun storeEvent(event: RecordingEvent) {
        eventPlugin.onEvents?.invoke(listOf(event))
    }
}
