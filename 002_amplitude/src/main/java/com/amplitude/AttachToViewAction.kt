package com.amplitude

import android.view.View
import android.view.Window
import com.amplitude.android.sessionreplay.SessionReplayInternal

/**
 * Action that attaches the session replay to the given view and window.
 */
internal class AttachToViewAction(
    private val replay: SessionReplayInternal,
    private val window: Window,
) : (View) -> Unit {
    override fun invoke(view: View) {
        // Called once per view, binding it together with the window held here.
        replay.attachToView(view, window)
    }
}
