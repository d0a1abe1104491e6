/*
 * Wraps a FlutterViewSession as a String callback, passing each session replay properties string
 * to handleEmbeddedViewEvent unchanged.
 */
package com.amplitude

/**
 * Function reference to [FlutterViewSession.handleEmbeddedViewEvent].
 */
internal class FlutterViewEventRef(
    private val session: FlutterViewSession,
) : (String) -> Unit {
    override fun invoke(sessionReplayProperties: String) {
        session.handleEmbeddedViewEvent(sessionReplayProperties)
    }
}
