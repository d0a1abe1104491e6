/*
 * Forwards each event string from the embedded view to the channel's handler.
 */
package com.amplitude

internal class EmbeddedViewEventHandler(
    private val receiver: WebViewMessageChannel,
) : (String) -> Unit {
    override fun invoke(event: String) {
        receiver.handleEmbeddedViewEvent(event)
    }
}
