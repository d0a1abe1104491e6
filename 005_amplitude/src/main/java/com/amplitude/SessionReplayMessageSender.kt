package com.amplitude

import io.flutter.plugin.common.BinaryMessenger
import java.nio.ByteBuffer

/**
 * Sends binary buffers over the session replay Flutter channel.
 */
internal class SessionReplayMessageSender(
    private val messenger: BinaryMessenger,
    private val buffer: ByteBuffer
) {
    /**
     * Sends the buffer on the session replay channel.
     */
    suspend fun send() {
        // Send targets the fixed channel name the Flutter side must listen on.
        messenger.send("com.amplitude.sessionreplay", buffer)
    }

}
