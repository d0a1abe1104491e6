/*
 * Callback that, given a window's decor view, hands it to session replay along with the window
 * this callback was built for.
 */
package com.amplitude

import android.view.View
import android.view.Window
import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class AttachToDecorView(
    private val sessionReplay: SessionReplayInternal,
    private val window: Window
) : (View) -> Unit {
    override fun invoke(decorView: View) {
        sessionReplay.attachToView(decorView, window)
    }
}
