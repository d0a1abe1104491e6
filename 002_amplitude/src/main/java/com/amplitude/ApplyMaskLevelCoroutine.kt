package com.amplitude

import com.amplitude.android.sessionreplay.config.MaskLevel

/**
 * Sends the mask level as a "config" message to every registered view.
 */
internal class ApplyMaskLevelCoroutine(private val owner: FlutterViewRegistry, private val level: MaskLevel) {
    fun run() {
        // Reading the lazy map initialises it if it has not been yet.
        for (value in this.owner.views.values) {
            // Only send when the channel has an active handler
            if (value.channel.messenger != null) {
                // Each view gets its own "config" message carrying the level with no extra
                // payload.
                value.channel.sendMessage(
                    ChannelMessages.buildCommand(
                        "config",
                        this.level,
                        null
                    )
                )
            }
        }
    }
}
