package com.amplitude

import io.flutter.plugin.common.BinaryMessenger

/**
 * Installs the message handler on the session replay platform channel.
 */
class RegisterHandlerTask(
    private val messenger: BinaryMessenger,
    private val messageHandler: BinaryMessenger.BinaryMessageHandler,
) {
    suspend operator fun invoke() {
        // Setting a handler replaces any earlier one on this channel name.
        messenger.setMessageHandler("com.amplitude.sessionreplay", messageHandler)
    }
}
