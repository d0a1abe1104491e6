/*
 * Opens a message-port channel to the page in a WebView so recording events can flow back.
 * activate advances in stages across calls: it confirms through JavaScript that the page URL
 * matches the WebView's url, runs the poll script until it yields true, and then creates a port
 * pair, sets the local port callback and posts the activation message with the remote port to the
 * page origin. currentUrl, isActivated and the ports in channelHolder carry that progress between
 * calls.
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

class WebViewMessageChannel(
    id: Int,
    private val pollScript: String,
    channelSuffix: String,
    onEvent: StoreEventRef,
    errorCallback: DiagnosticsLogger,
    private val channelHolder: MessagePortPair,
    dispatcher: MainCoroutineDispatcher,
    ioDispatcher: CoroutineDispatcher
) : ChannelSession(id, onEvent, errorCallback, dispatcher, ioDispatcher) {

    /**
     * Text posted together with the remote port; a suffix of abc gives
     * activate_recording_channel:abc.
     */
    private val activationMessage: String = "activate_recording_channel:$channelSuffix"
    val mutex = Mutex()

    /**
     * Last URL that JavaScript confirmed matches the WebView's url; resetChannel leaves it set, so
     * the same URL is only polled again.
     */
    private var currentUrl: String? = null
    private var isActivated = false

    /**
     * True only while both ports exist, from a successful port creation until resetChannel.
     */
    override fun isEnabled(): Boolean {
        return channelHolder.localPort != null && channelHolder.remotePort != null
    }

    /**
     * Activate the channel for the current WebView content.
     * - Performs the JS poll and posts the message port when ready.
     */
    suspend fun activate(webView: WebView) {
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.CREATE_WEB_MESSAGE_CHANNEL) ||
            !WebViewFeature.isFeatureSupported(WebViewFeature.POST_WEB_MESSAGE)
        ) {
            return
        }
        // Reset if previously closed
        if (closed) {
            closed = false
            resetChannel()
        }
        // The URL check and the poll both run through JavaScript evaluation, so it is switched on
        // and stays on.
        if (!webView.settings.javaScriptEnabled) {
            webView.settings.javaScriptEnabled = true
        }

        // Current WebView URL snapshot
        val currentWebViewUrl = webView.url ?: return
        if (currentWebViewUrl.isBlank() || currentWebViewUrl == "about:blank") {
            return
        }
        // Throws if this coroutine was cancelled, which stops a stale activation before the next
        // JavaScript round trip.
        currentCoroutineContext().ensureActive()

        // On a new URL the old channel is dropped and the page's own location is read back; a
        // mismatch, such as during navigation, returns early so the next call retries.
        if (currentWebViewUrl != currentUrl) {
            resetChannel()
            val jsUrl = evaluateJavascriptSuspend(webView, "window.location.href") as String? ?: return
            // The result comes back JSON-quoted, so the surrounding double quotes are stripped; an
            // empty result or about:blank becomes null and never matches.
            val cleaned = if (jsUrl.isEmpty() || jsUrl.equals("about:blank", true)) null
            else jsUrl.removeSurrounding("\"")
            if (cleaned != currentWebViewUrl) return
            currentUrl = cleaned
        }
        currentCoroutineContext().ensureActive()

        // Polls only until the script first reports readiness for this URL; any other result keeps
        // isActivated false.
        if (currentUrl == currentWebViewUrl && !isActivated) {
            val result = evaluateJavascriptSuspend(webView, pollScript)
            isActivated = (result == "true")
        }
        currentCoroutineContext().ensureActive()

        if (currentUrl == currentWebViewUrl && isActivated) {
            // Create port pair only if needed (idempotent)
            if (channelHolder.localPort == null || channelHolder.remotePort == null) {
                if (WebViewFeature.isFeatureSupported(WebViewFeature.CREATE_WEB_MESSAGE_CHANNEL) &&
                    WebViewFeature.isFeatureSupported(WebViewFeature.POST_WEB_MESSAGE)
                ) {
                    if (channelHolder.localPort == null || channelHolder.remotePort == null) {
                        // If creation fails, the ports stay null, posting below is skipped, and a
                        // later activate tries again.
                        try {
                            val ports = WebViewCompat.createWebMessageChannel(webView)
                            channelHolder.localPort = ports[0]
                            channelHolder.remotePort = ports[1]
                        } catch (e: Exception) {
                            // swallow
                        }
                    }
                }
                // Ensure client is current
                channelHolder.client = EmbeddedViewEventRef(this)
                resetState(processor)

                val local = channelHolder.localPort
                val remote = channelHolder.remotePort
                if (local != null && remote != null) {
                    // onMessage callback
                    local.setWebMessageCallback(PortMessageCallback(channelHolder))

                    val msgToRRWeb = WebMessageCompat(activationMessage, arrayOf(remote))
                    // Target origin is the page's scheme and authority only
                    val proxyOrigin = try {
                        val uri = Uri.parse(currentWebViewUrl)
                        Uri.Builder().scheme(uri.scheme ?: "https").authority(uri.authority ?: "")
                            .build()
                    } catch (e: Exception) {
                        Uri.parse("*")
                    }
                    WebViewCompat.postWebMessage(webView, msgToRRWeb, proxyOrigin)
                }
            }
        }
    }

    override fun getTag(): String {
        return "Webview"
    }

    /**
     * Reopens the session, cancels its child coroutines, resets processing state and launches a
     * fresh recorder task; the ports and currentUrl are left untouched.
     */
    override fun reset() {
        closed = false
        this.coroutineContext.cancelChildren()
        resetState(processor)
        errorCallback?.debugLazily(ClearWebViewDataMessage(this))
        this.launch(block = LockedRecorderTask(this))
    }

    /**
     * Forgets both ports and the client, so the next activate must rebuild and repost the channel.
     */
    fun resetChannel() {
        isActivated = false
        channelHolder.localPort?.close()
        channelHolder.localPort = null
        channelHolder.remotePort = null
        channelHolder.client = null
    }
}
