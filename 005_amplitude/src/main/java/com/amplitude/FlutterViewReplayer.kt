/*
 * Replays a Flutter view through BaseViewReplayer and talks to the Flutter side over a
 * FlutterChannelBridge bound to the main dispatcher. The public constructor takes each viewId from
 * a shared counter via incrementAndGet and uses the main and default dispatchers. The replayer
 * counts as ready once the bridge holds a messenger. dispose stops work and detaches the channel.
 */
package com.amplitude

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

internal class FlutterViewReplayer private constructor(
    val viewId: Int,
    storeEvent: StoreEventReference,
    logger: LoggerWrapper?,
    mainDispatcher: CoroutineDispatcher,
    defaultDispatcher: CoroutineDispatcher
) : BaseViewReplayer(
    viewId,
    storeEvent,
    logger,
    mainDispatcher,
    defaultDispatcher
) {
    constructor(
        storeEvent: StoreEventReference,
        logger: LoggerWrapper?
    ) : this(
        viewId = DigestHolder.digest.value.incrementAndGet(),
        storeEvent = storeEvent,
        logger = logger,
        mainDispatcher = Dispatchers.Main,
        defaultDispatcher = Dispatchers.Default,
    )

    private val channel: FlutterChannelBridge = FlutterChannelBridge(
        this,
        mainDispatcher
    )

    override fun isMessengerReady(): Boolean {
        return channel.messenger != null
    }

    override fun getType(): String {
        return "FlutterView"
    }

    override fun dispose() {
        isActive = false
        job.cancelChildren()
        converter.resetState()
        logger?.debugLazily(FlutterViewClearMessage(this))
        // Stop is sent before messenger is nulled below, because sendMessage returns early once
        // there is no messenger.
        channel.sendMessage(CommandSerializer.buildCommand("stop", null, null))
        channel.messenger?.let {
            launch(channel.dispatcher) {
                SetMessageHandlerAction(it, null)()
            }
        }
        channel.handler = null
        channel.messenger = null
    }
}
