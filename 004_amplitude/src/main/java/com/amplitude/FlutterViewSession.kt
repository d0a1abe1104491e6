/*
 * Links an embedded Flutter view to a CallbackHolder that runs on the main and default
 * dispatchers, and talks to the view through a ViewChannel. dispose stops the session, then
 * detaches the handler and clears the channel's references.
 */
package com.amplitude

import io.flutter.plugin.common.BinaryMessenger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * Callback holder for an embedded Flutter view, communicating with it through [messenger].
 */
internal class FlutterViewSession private constructor(
    host: ViewHost,
    logger: DiagnosticLogger?,
    viewId: Int,
) : CallbackHolder(viewId, host, logger, Dispatchers.Main, Dispatchers.Default) {
    val viewId: Int = viewId

    val messenger = ViewChannel(this, Dispatchers.Main)

    override fun isChannelAttached(): Boolean = messenger?.messenger != null

    override val viewType: String get() = "FlutterView"

    override fun dispose() {
        // The holder is marked inactive and the child coroutines of job are cancelled before the
        // stop command is sent.
        active = false
        job.cancelChildren()
        SnapshotEventMapper.resetSession(mapper)
        logger?.log { "[FlutterView] Clearing FlutterViewData with iFrameNodeId: $viewId" }
        messenger.send(SessionReplayCommand.buildCommand("stop", null, null))
        // Detach the message handler from the Flutter messenger, then drop the channel's references.
        val handler: BinaryMessenger.BinaryMessageHandler? = null
        messenger.messenger?.let { binaryMessenger ->
            messenger.scope.launch(messenger.dispatcher) {
                binaryMessenger.setMessageHandler(messenger.channelName, handler)
            }
        }
        messenger.apply { this.handler = null; this.messenger = null }
    }

    /**
     * The view id comes from IdGenerator.nextId(), not from the caller.
     */
    constructor(
        context: ViewHost,
        logger: DiagnosticLogger?,
    ) : this(context, logger, IdGenerator.nextId())
}
