/*
 * Suspends while the replay's storage deletes the block identified by blockUri.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

internal suspend fun clearStorageBlock(replay: SessionReplayInternal, blockUri: String) {
    replay.storage.delete(blockUri)
}
