/*
 * Sets up a two-port web message channel between the app and a WebView page so the page can stream
 * recording events back. setUpChannel is called again and again. Each call moves further through
 * the steps: it checks features, confirms the page's own URL, runs the activation script once,
 * then creates the ports and posts the activation message. resetChannel undoes the port and
 * activation state, and release stops the session and clears its data.
 */
package com.amplitude

import android.net.Uri
import android.webkit.WebView
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

internal class WebViewMessageChannel(
    parentNodeId: Int,
    private val script: String,
    channelId: String,
    onEvent: StoreEventReference,
    logger: SessionReplayLogger,
    private val channel: WebViewCallbackB,
    mainDispatcher: MainCoroutineDispatcher,
    ioDispatcher: CoroutineDispatcher,
) : CoroutineSessionBase(
        parentNodeId,
        onEvent,
        logger,
        mainDispatcher,
        ioDispatcher,
    ) {
    /**
     * Posted to the page together with port2 so the page can tell which channel it belongs to.
     */
    private val activationMessage: String = "activate_recording_channel:$channelId"
    val mutex = Mutex()
    /**
     * Holds the WebView URL only after the page's location.href has been confirmed to equal it.
     */
    var lastUrl: String? = null
    /**
     * True once the script has returned exactly "true" for the current page; resetChannel clears
     * it.
     */
    private var activated: Boolean = false

    @Volatile var closed: Boolean = false

    @Volatile var retries: Int = 0

    @Volatile var disposed: Boolean = false

    /**
     * Enabled only while both ports exist, so a failed channel creation keeps this false.
     */
    override fun isEnabled(): Boolean =
        channel.port1 != null && channel.port2 != null

    override val canEmit: Boolean
        get() = !closed

    suspend fun setUpChannel(view: WebView) {
        // Ensure WebView supports postWebMessage and message channels; if not, skip without logging
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.CREATE_WEB_MESSAGE_CHANNEL) ||
            !WebViewFeature.isFeatureSupported(WebViewFeature.POST_WEB_MESSAGE)
        ) {
            return
        }
        // Reset once when a reset is pending
        if (started) {
            started = false
            resetChannel()
        }
        // JavaScript must be on, or the location and activation scripts below cannot run.
        if (!view.settings.javaScriptEnabled) view.settings.javaScriptEnabled = true

        val newUrl = view.url
        if (newUrl.isNullOrBlank() || newUrl == "about:blank") return
        // Each evaluateJavascript suspends, so cancellation is checked again before later steps.
        currentCoroutineContext().ensureActive()
        /*
         * Only continue once the page's own location matches the WebView URL.
         */
        if (newUrl != lastUrl) {
            // Ports bound to the previous page are dropped before checking the new one.
            resetChannel()
            val url =
                WebViewEvaluator.evaluateJavascript(view, "window.location.href") as String? ?: return
            lastUrl =
                if (url.isEmpty() || url.equals(
                        "about:blank",
                        ignoreCase = true,
                    )
                ) {
                    null
                } else {
                    url.removeSurrounding("\"")
                }
                        ?.takeIf { it == newUrl } ?: return
        }
        currentCoroutineContext().ensureActive()
        // The activation script runs once per confirmed page and counts as activated only when it
        // returns "true".
        if (lastUrl == newUrl && !activated) {
            val result =
                WebViewEvaluator.evaluateJavascript(view, script) as String?
            activated = result == "true"
        }
        currentCoroutineContext().ensureActive()
        if (lastUrl == newUrl &&
            activated
        ) {
            // Create the message channel if needed, then post the activation message to the page's origin
            if (channel.port1 == null ||
                channel.port2 == null
            ) {
                if (WebViewFeature.isFeatureSupported(
                        WebViewFeature.CREATE_WEB_MESSAGE_CHANNEL,
                    ) &&
                    WebViewFeature.isFeatureSupported(
                        WebViewFeature.POST_WEB_MESSAGE,
                    ) && (channel.port1 == null || channel.port2 == null)
                ) {
                    // If creation throws, both ports stay null and the posting block below is
                    // skipped.
                    try {
                        WebViewCompat.createWebMessageChannel(view).let {
                            channel.run {
                                port1 = it[0]
                                port2 = it[1]
                            }
                        }
                    } catch (_: Exception) {
                        // Ignore and skip if channel creation not supported
                    }
                }
                // The callback is set even when creation failed, and resetChannel clears it.
                channel.callback = EmbeddedViewEventHandler(this)
                FlutterSnapshotConverter.reset(converter)
                // port1 stays in the app and receives messages through WebMessageBridge. port2 is
                // transferred to the page inside the activation message.
                channel.port1?.takeIf { channel.port2 != null }?.run {
                    this@WebViewMessageChannel.channel.port1?.setWebMessageCallback(
                        WebMessageBridge(
                            this@WebViewMessageChannel.channel,
                        ),
                    )
                    WebMessageCompat(
                        activationMessage,
                        arrayOf(
                            this@WebViewMessageChannel.channel.port2
                                ?: return,
                        ),
                    ).let {
                        val targetOrigin =
                            try {
                                val parsed = Uri.parse(newUrl)
                                val scheme = parsed.scheme ?: "https"
                                val authority = parsed.authority ?: ""
                                Uri.Builder().scheme(scheme).authority(authority).build()
                            } catch (_: Exception) {
                                Uri.parse("*")
                            }
                        WebViewCompat.postWebMessage(
                            view,
                            it,
                            targetOrigin,
                        )
                    }
                }
            }
        }
    }

    /**
     * Fixed label, because this channel does not track a real session id.
     */
    override val sessionId: String?
        get() = "Webview"

    /**
     * cancelChildren stops only the running child jobs, so the clear-and-flush job launched
     * afterwards still runs in this scope.
     */
    override fun release() {
        this.started = false
        this.coroutineContext.cancelChildren()
        FlutterSnapshotConverter.reset(converter)
        logger?.debugLazy(WebViewDataClearLog(this))
        launch {
            ClearAndFlushJob(this@WebViewMessageChannel).run()
        }
    }

    /**
     * Only port1 is closed here because port2 was handed to the page. Clearing activated makes the
     * script run again on the next setup.
     */
    fun resetChannel() {
        activated = false
        channel.port1?.close()
        channel.port1 = null
        channel.port2 = null
        channel.callback = null
    }

}
