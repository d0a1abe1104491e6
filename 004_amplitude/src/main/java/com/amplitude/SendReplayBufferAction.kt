/*
 * Sends the given byte buffer over the Flutter binary messenger on the com.amplitude.sessionreplay
 * channel.
 */
package com.amplitude

import io.flutter.plugin.common.BinaryMessenger
import java.nio.ByteBuffer

internal class SendReplayBufferAction(
    private val messenger: BinaryMessenger,
    private val buffer: ByteBuffer,
) {
    fun send() {
        messenger.send("com.amplitude.sessionreplay", buffer)
    }
}
