/*
 * Wraps an EmbeddedViewHandler as a String callback, passing each session replay properties string
 * to handleEmbeddedViewEvent unchanged.
 */
package com.amplitude

/**
 * Function reference to [EmbeddedViewHandler.handleEmbeddedViewEvent].
 */
internal class EmbeddedViewEventRef(
    private val handler: EmbeddedViewHandler,
) : (String) -> Unit {
    override fun invoke(sessionReplayProperties: String) {
        handler.handleEmbeddedViewEvent(sessionReplayProperties)
    }
}
