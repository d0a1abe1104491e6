package com.amplitude

import io.flutter.plugin.common.BinaryMessenger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

internal class FlutterView(
    global: EventStoreForwarder?,
    httpClient: SessionReplayLogger?,
    val iFrameNodeId: Int = ViewIdCounter.incrementAndGet(),
) : CoroutineSessionBase(
    baseId = iFrameNodeId,
    global = global,
    httpClient = httpClient,
    mainDispatcher = Dispatchers.Main,
    defaultDispatcher = Dispatchers.Default,
) {
    val channel = EventDispatcher(this, Dispatchers.Main)

    override fun hasChannel(): Boolean = channel.messenger != null

    override val viewType = "FlutterView"

    override fun dispose() {
        // The view is marked not running and its child jobs are cancelled before clearing and the
        // stop message, so no running job keeps sending.
        running = false
        job.cancelChildren()
        FlutterReadyCheck.check(viewData)
        httpClient?.enqueue(ClearFlutterViewDataMessage(this))
        // "stop" is sent while the messenger is still set. Nulling it afterwards makes later sends
        // have no messenger.
        channel.send(ChannelMessages.buildMessage("stop", null, null))
        val handler: BinaryMessenger.BinaryMessageHandler? = null
        channel.messenger?.let {
            // The messenger is captured before it is nulled below, so the launched stop still
            // reaches it on the channel's dispatcher.
            channel.scope.launch(channel.dispatcher) {
                it.stopFlutterView(handler)
            }
        }
        channel.messageHandler = null
        channel.messenger = null
    }
}
