/*
 * Suspend function object that sends a mask level to every session entry of a MaskLevelHandler,
 * wrapped as a "config" command for each entry's messenger.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.config.MaskLevel

import kotlinx.coroutines.CoroutineScope

class ApplyMaskLevelJob(val controller: MaskLevelHandler, val maskLevel: MaskLevel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var manager = controller
        var newLevel = maskLevel
        // Send the new mask level to every registered entry whose channel is open
        for (entry in manager.jobsBySession.values) {
            val receiver = entry.messenger
            if (receiver.channel != null) {
                 // Each entry gets its own command, built per entry; an entry whose channel is
                 // null is skipped, not queued.
                 val bridgeCommand = SessionReplayCommand.buildCommand("config", newLevel, null)
                 receiver.send(bridgeCommand)
            }
        }
    }
}
