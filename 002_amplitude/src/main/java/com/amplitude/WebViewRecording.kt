/*
 * Starts and stops WebView page recording on an RREventStore, one message channel per replay id
 * kept in lazyTasks; starting creates or reuses the channel and launches setup on it, and
 * disposing removes and releases it.
 */
package com.amplitude

import android.webkit.WebView
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Streams the page of [view], recorded under [replayId], through its own message channel. The
 * channel is made once per id and dropped when the view leaves its window.
 */
internal fun RREventStore.startWebViewRecording(view: WebView, replayId: Int) {
    // Without web message support nothing is recorded.
    if (webMessageSupportedLazy.value != true) return
    // getOrPut builds a channel and its attach listener only for a new id; a repeat call
    // relaunches setup on the existing channel.
    val channel = lazyTasks.getOrPut(replayId) {
        WebViewMessageChannel(
            replayId,
            rrwebScriptLazy.value as String,
            handshakeToken,
            StoreEventReference(this),
            logger,
            WebViewCallbackB(),
            Dispatchers.Main,
            defaultDispatcherLazy.value as CoroutineDispatcher,
        ).also { view.addOnAttachStateChangeListener(WebViewAttachListener(view, it, this, replayId)) }
    } as WebViewMessageChannel
    channel.launch { WebViewLaunchTask(channel, view).run() }
}

/**
 * Stops the channel of the WebView recorded under [replayId], if there is one.
 */
internal fun RREventStore.disposeWebViewChannel(replayId: Int) {
    lazyTasks.remove(replayId)?.release()
}
