package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

/**
 * Runs the UI change callback, if any, and then delegates to
 * [SessionReplayInternal.captureSnapshot].
 */
internal class SnapshotCallback(
    private val replay: SessionReplayInternal,
) : () -> Unit {
    /**
     * The UI change callback runs first, so its effects are part of the snapshot taken next.
     */
    override fun invoke() {
        replay.uiChangeCallback?.invoke()
        replay.captureSnapshot()
    }
}
