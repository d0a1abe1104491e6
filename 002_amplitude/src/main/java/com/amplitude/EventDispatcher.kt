/*
 * Connects to a FlutterView's engine messenger, installs a handler for incoming binary messages
 * and sends string commands back. attach must run first, since it sets the messenger that
 * sendMessage needs; incoming bytes are decoded to a String and handed to messageListener. Handler
 * registration and sends run as coroutines on the given scope and dispatcher.
 */
package com.amplitude

import android.view.View
import com.amplitude.android.sessionreplay.config.MaskLevel
import io.flutter.embedding.android.FlutterView
import io.flutter.plugin.common.BinaryMessenger
import java.nio.ByteBuffer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Routes events between the native side and a FlutterView's engine over the
 * session replay platform channel.
 *
 * BinaryMessenger -> handleMessage -> messageListener
 */
internal class EventDispatcher(
    val scope: CoroutineScope,
    val dispatcher: CoroutineDispatcher,
) {
    /**
     * Null until attach finds an engine; while null, sendMessage drops every message.
     */
    var messenger: BinaryMessenger? = null
    var messageListener: HandleEmbeddedViewEventFunction? = null

    fun attach(
        view: View,
        maskLevel: MaskLevel?,
        qualityProfile: QualityProfile?,
    ) {
        val flutterView = view as? FlutterView
        // Returns before assigning when the view lacks an attached engine, so the messenger keeps
        // its earlier value.
        messenger = flutterView?.attachedFlutterEngine?.dartExecutor?.binaryMessenger ?: return
        val eventHandler = BinaryMessenger.BinaryMessageHandler { message, reply ->
            handleMessage(this, message, reply)
        }
        // Register platform channel and begin receiving native events
        messenger?.let { registeredMessenger ->
            scope.launch(dispatcher) {
                val task = RegisterHandlerTask(registeredMessenger, eventHandler)
                task.invoke()
            }
        }

        // Issue event listener subscription
        val enableEvent = ChannelMessages.buildCommand("go", maskLevel, qualityProfile)
        sendMessage(enableEvent)
    }

    fun sendMessage(message: String) {
        val binaryMessenger = messenger ?: return
        val byteArray = message.toByteArray()
        // Copies the bytes, in the default charset, into a direct buffer sized exactly to them.
        val byteBuffer = ByteBuffer.allocateDirect(byteArray.size)
        byteBuffer.put(byteArray)

        scope.launch(dispatcher) {
            SendBufferAction(binaryMessenger, byteBuffer).invoke()
        }
    }

    companion object {

        @JvmStatic
        fun handleMessage(
            v: EventDispatcher,
            message: ByteBuffer?,
            reply: BinaryMessenger.BinaryReply,
        ) {
            // Null messages are ignored; otherwise the remaining bytes are decoded with the
            // default charset.
            if (message != null) {
                val arr = ByteArray(message.remaining())
                message.get(arr)
                val eventData = String(arr)

                // Route to the registered listener
                v.messageListener?.invoke(eventData)
            }
        }
    }
}
