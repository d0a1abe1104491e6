package com.amplitude

/**
 * Thin adapter that forwards embedded view-related messages from Flutter to the
 * owning [FlutterViewReplayer] instance.
 */
internal class EmbeddedViewEventHandlerRef(private val viewReplayer: FlutterViewReplayer) :
    (String) -> Unit {
    override fun invoke(message: String) {
        // Forwards the raw message string unparsed.
        viewReplayer.handleEmbeddedViewEvent(message)
    }

}
