/*
 * A callable wrapper that hands each JSON string to the receiver's handleEmbeddedViewEvent.
 */
package com.amplitude

internal class EmbeddedViewEventRef(private val receiver: WebViewMessageChannel) : (String) -> Unit {
    override fun invoke(json: String) {
        receiver.handleEmbeddedViewEvent(json)
    }
}
