/*
 * Pushes a mask level to every registered replayer whose channel has a target. Each gets a config
 * command carrying that level.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.config.MaskLevel

internal class MaskLevelApplier(
    private val registry: Recorder,
    private val maskLevel: MaskLevel,
) {
    suspend operator fun invoke() {
        // Replayers are handled one at a time, in the map's iteration order.
        registry.viewReplayers.values.forEach { replayer ->
            val channel = replayer.channel
            // Only channels that have a target receive the new mask level.
            if (channel.target != null) {
                channel.sendMessage(
                    CommandSerializer.buildCommand(
                        type = "config",
                        options = maskLevel,
                        null,
                    )
                )
            }
        }
    }
}
