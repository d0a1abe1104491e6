/*
 * Session driven by a Flutter message channel: it draws a fresh node id from the shared counter as
 * its parent node, forwards events to the optional store, and counts as enabled only while the
 * channel holds a messenger. Releasing stops the session and its child coroutines, resets the
 * converter, sends a stop command to the Flutter side and then detaches the message handler.
 */
package com.amplitude

import io.flutter.plugin.common.BinaryMessenger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

internal class FlutterView(
    global: EventStoreForwarder?,
    logger: SessionReplayLogger?,
    val iFrameNodeId: Int = ViewIdCounter.nodeIdCounter.value.incrementAndGet(),
) : CoroutineSessionBase(
    parentNodeId = iFrameNodeId,
    onEvent = global?.let { it::storeEvent },
    logger = logger,
    dispatcher = Dispatchers.Main,
    eventProcessingContext = Dispatchers.Default,
) {
    val channel = EventDispatcher(this, Dispatchers.Main)

    override fun isEnabled(): Boolean = channel.messenger != null

    override val sessionId = "FlutterView"

    override fun release() {
        started = false
        coroutineContext.cancelChildren()
        FlutterSnapshotConverter.reset(converter)
        logger?.debugLazy(ClearFlutterViewDataMessage(this))
        channel.sendMessage(ChannelMessages.buildCommand("stop", null, null))
        val handler: BinaryMessenger.BinaryMessageHandler? = null
        // The messenger is captured here, so the handler is still unregistered on the main
        // dispatcher after the field is nulled below.
        channel.messenger?.let {
            channel.scope.launch(channel.dispatcher) {
                it.setMessageHandler("com.amplitude.sessionreplay", handler)
            }
        }
        channel.messageListener = null
        channel.messenger = null
    }
}
