/*
 * Connects a replayer to a Flutter engine's binary messenger. Attaching to a FlutterView stores
 * the messenger, registers a handler for incoming messages and sends a go command built from the
 * mask level and device profile. Outgoing strings are UTF-8 encoded into direct buffers and sent
 * in coroutines launched on the replayer with the given dispatcher. Incoming buffers are decoded
 * as UTF-8 and passed to the handler callback.
 */
package com.amplitude

import android.view.View
import com.amplitude.android.sessionreplay.config.MaskLevel
import io.flutter.embedding.android.FlutterView
import io.flutter.plugin.common.BinaryMessenger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import java.nio.ByteBuffer

internal class FlutterChannelBridge(
    private val replayer: FlutterViewReplayer,
    val dispatcher: CoroutineDispatcher
) {
    var messenger: BinaryMessenger? = null
    var handler: EmbeddedViewEventHandlerRef? = null

    fun attachToView(
        newView: View,
        maskLevel: MaskLevel,
        deviceProfile: DeviceProfile
    ) {
        val flutterView = newView as? FlutterView
        // Returns before assigning when the view is not a FlutterView or has no attached engine,
        // so the old messenger stays and no go command is sent.
        messenger = flutterView?.attachedFlutterEngine?.dartExecutor?.binaryMessenger ?: return
        messenger?.let {
            val handler = BinaryMessenger.BinaryMessageHandler { message, reply ->
                onMessageReceived(this, message, reply)
            }
            replayer.launch(dispatcher) {
                SetMessageHandlerAction(it, handler)()
            }
        }
        sendMessage(
            CommandSerializer.buildCommand(
                "go",
                maskLevel,
                deviceProfile
            )
        )
    }

    fun sendMessage(message: String) {
        val msgr = messenger ?: return
        val encoded = message.toByteArray()
        val buffer = ByteBuffer.allocateDirect(encoded.size)
        buffer.put(encoded)

        replayer.launch(dispatcher) {
            SessionReplayMessageSender(msgr, buffer)()
        }
    }

    companion object {
        fun onMessageReceived(
            bridge: FlutterChannelBridge,
            message: ByteBuffer?,
            reply: BinaryMessenger.BinaryReply
        ) {
            if (message == null) return
            val bytes = ByteArray(message.remaining())
            message.get(bytes)
            val json = String(bytes)
            // Messages that arrive while handler is null are dropped.
            bridge.handler?.invoke(json)
        }
    }
}
