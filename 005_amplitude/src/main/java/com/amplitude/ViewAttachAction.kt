/*
 * Callback that attaches session replay to each view it receives, always pairing it with the
 * window fixed at construction.
 */
package com.amplitude

import android.view.View
import android.view.Window
import com.amplitude.android.sessionreplay.SessionReplayInternal

class ViewAttachAction(
    private val sessionReplay: SessionReplayInternal,
    private val window: Window
) : (View) -> Unit {
    override fun invoke(view: View) {
        sessionReplay.attachToView(view, window)
    }
}
