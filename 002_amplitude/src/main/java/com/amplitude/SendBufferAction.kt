/*
 * Sends the held buffer over the Flutter BinaryMessenger on the com.amplitude.sessionreplay
 * channel, without a reply callback.
 */
package com.amplitude

import io.flutter.plugin.common.BinaryMessenger

import java.nio.ByteBuffer

class SendBufferAction(
private val messenger: BinaryMessenger,
    private val buffer: ByteBuffer,
) {
    suspend operator fun invoke() {
        messenger.send("com.amplitude.sessionreplay", buffer)
    }
}
