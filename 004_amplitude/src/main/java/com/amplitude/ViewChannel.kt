/*
 * Connects a FlutterView's engine to this code over the "amplitude_session_replay" binary channel.
 * startSession stores the engine's messenger, registers a handler that decodes each incoming
 * message as UTF-8 for messageListener, then sends a "go" command; sendMessage UTF-8-encodes
 * strings into direct buffers. Handler registration and sends are both launched on the main
 * dispatcher.
 */
package com.amplitude

import android.view.View
import com.amplitude.android.sessionreplay.config.MaskLevel
import io.flutter.embedding.android.FlutterView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.BinaryMessenger.BinaryMessageHandler
import io.flutter.plugin.common.BinaryMessenger.BinaryReply
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import java.nio.ByteBuffer

internal class ViewChannel(val scope: FlutterViewSession, val mainDispatcher: MainCoroutineDispatcher) {

  var messenger: BinaryMessenger? = null
  var messageListener: FlutterViewEventRef? = null

  fun startSession(view: View, level: MaskLevel, profile: DeviceProfile) {
    // Views that are not FlutterViews, or that lack an attached engine, end the call early with
    // nothing registered or sent.
    val messenger = (view as? FlutterView)?.attachedFlutterEngine?.dartExecutor?.binaryMessenger ?: return
    this.messenger = messenger
    val handler = BinaryMessageHandler { message: ByteBuffer?, reply: BinaryReply ->
      // convert ByteBuffer body to string
      if (message != null) {
        val bytes = ByteArray(message.remaining())
        message.get(bytes)
        val messageString = String(bytes, Charsets.UTF_8)
        this.messageListener?.invoke(messageString)
      }
    }

    val currentMessenger = this.messenger
    if (currentMessenger != null) {
      scope.launch(mainDispatcher) {
        currentMessenger.setMessageHandler("amplitude_session_replay", handler)
      }
    }

    sendMessage(SessionReplayCommand.buildCommand("go", level, profile))
  }

  fun sendMessage(message: String) {
    // Until startSession finds a messenger, messages are dropped silently.
    val messenger = this.messenger ?: return
    val bytes = message.toByteArray(Charsets.UTF_8)
    val buffer = ByteBuffer.allocateDirect(bytes.size)
    buffer.put(bytes)
    scope.launch(mainDispatcher) {
      messenger.send("amplitude_session_replay", buffer)
    }
  }
}
