package com.amplitude

import io.flutter.plugin.common.BinaryMessenger
import kotlinx.coroutines.CoroutineScope

/**
 * Registers a message handler with the BinaryMessenger.
 * @param messenger The BinaryMessenger to register the handler with.
 * @param handler The message handler to register.
 */
internal class MessageHandlerRegistration(
    val messenger: BinaryMessenger,
    val handler: BinaryMessenger.BinaryMessageHandler
) :
    suspend CoroutineScope.() -> Unit {

    /**
     * The channel name must match the one used on the Flutter side. Setting a handler again for
     * the same name replaces the earlier one.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        messenger.setMessageHandler(
            "com.amplitude.sessionreplay",
            handler
        )
    }
}
