/*
 * Registers the message handler on the fixed session-replay channel of a Flutter binary messenger,
 * or clears it when the handler is null.
 */
package com.amplitude

import io.flutter.plugin.common.BinaryMessenger

internal class SetMessageHandlerAction(
    val messenger: BinaryMessenger,
    val handler: BinaryMessenger.BinaryMessageHandler?
) {
    suspend operator fun invoke() {
        messenger.setMessageHandler("com.amplitude.sessionreplay", handler)
    }
}
