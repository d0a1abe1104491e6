/*
 * Calls the UI-change callback first, if one is set, and then captures a snapshot.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class UiChangeSnapshot(private val sessionReplay: SessionReplayInternal) : () -> Unit {
    override fun invoke() {
        sessionReplay.uiChangeCallback?.invoke()

        sessionReplay.captureSnapshot()
    }
}
