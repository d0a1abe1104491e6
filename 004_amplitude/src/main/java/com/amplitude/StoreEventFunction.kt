package com.amplitude

/**
 * Function reference that forwards each [RecordingEvent] to the receiver's
 * [MaskLevelHandler.storeEvent] method.
 */
internal class StoreEventFunction(private val receiver: MaskLevelHandler) : (RecordingEvent) -> Unit {
    override fun invoke(event: RecordingEvent) {
        // Every event is forwarded unchanged; nothing is filtered here.
        receiver.storeEvent(event)
    }
}
