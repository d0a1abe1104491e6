/*
 * Runs the UI change callback, if one is set, and then captures a snapshot on the replay.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

class SnapshotCapture(private val replay: SessionReplayInternal) : () -> Unit {

    override fun invoke() {
        replay.uiChangeCallback?.invoke()
        replay.captureSnapshot()
    }
}
