/*
 * Passes one event, wrapped in a list, to the registry's sink when one is set.
 */
package com.amplitude

internal class EventStoreForwarder(
    private val eventPlugin: FlutterViewRegistry,
) {
    fun storeEvent(event: RecordingEvent) {
        eventPlugin.eventSink?.invoke(listOf(event))
    }
}
