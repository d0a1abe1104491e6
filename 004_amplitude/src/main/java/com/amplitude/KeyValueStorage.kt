/*
 * Persistent storage that loads the current sequence id from preferences at construction. It falls
 * back to 0 and writes that default back when nothing is stored.
 */
package com.amplitude

import android.content.Context

import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class KeyValueStorage(
    private val sessionReplay: SessionReplayInternal,
    context: Context,
    logger: DiagnosticLogger,
) : PersistentStorage(context, logger) {
    private val sequenceIdKey = "replay-storage-current-sequence-id"

    /**
     * Only the init block writes this to preferences; later assignments are not persisted by this
     * class.
     */
    var sequenceId: Int
    init {
        val storedSequenceId = preferences.getString(sequenceIdKey, null)
        sequenceId = storedSequenceId?.toInt() ?: 0
        // persist the initial value when nothing was stored yet
        if (storedSequenceId == null) {
            savePreference(sequenceIdKey, sequenceId.toString())
        }
    }
}
