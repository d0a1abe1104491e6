/*
 * Forwards each string message to its FlutterView's embedded view handler.
 */
package com.amplitude

internal class HandleEmbeddedViewEventFunction(
    val flutterView: FlutterView,
) : (String) -> Unit {
    override fun invoke(msg: String) {
        flutterView.handleEmbeddedViewEvent(msg)
    }
}
