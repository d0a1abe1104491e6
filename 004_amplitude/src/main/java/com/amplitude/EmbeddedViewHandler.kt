/*
 * Binds a WebView page to the recorder over a web message channel. Each attachToWebView call first
 * drops any channel if the handler is running. It then confirms that the page's own location
 * equals webView.url and runs injectScript until it returns "true". After that it creates a port
 * pair, installs a WebViewMessageHandler and posts activationMessage with the page-side port.
 * targetUrl and handshakeComplete carry progress from one call to the next, so a call that stops
 * early is picked up again by a later call. release cancels pending work and clears the same state
 * inside a launched coroutine.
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
import kotlinx.coroutines.sync.withLock

internal class EmbeddedViewHandler(
    id: Int,
    private val injectScript: String,
    sessionToken: String,
    eventStore: EventStoreReference?,
    logger: DiagnosticLogger?,
    private val webMessageManager: WebMessagePortPair,
    mainDispatcher: MainCoroutineDispatcher,
    workerDispatcher: CoroutineDispatcher,
) : CallbackHolder(
    id = id,
    eventStore = eventStore,
    logger = logger,
    mainDispatcher = mainDispatcher,
    workerDispatcher = workerDispatcher,
) {
    val activationMessage = "activate_recording_channel:$sessionToken"
    private val mutex = Mutex()
    private var targetUrl: String? = null

    var handshakeComplete = false
        private set

    /**
     * True only when both ports exist, so it is false after channel creation fails and after
     * release clears the ports.
     */
    override val isReady: Boolean
        get() = webMessageManager.hostPort != null && webMessageManager.jsPort != null

    override val sourceName: String
        get() = "Webview"

    /**
     * Binds the recorder to [webView]. Resets the internal state when the page changes,
     * runs the inject script once per page and opens the message channel once the page accepts it.
     */
    suspend fun attachToWebView(webView: WebView) {
        // Without channel creation and message posting the page cannot be bound, so the call
        // returns and no state changes.
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.CREATE_WEB_MESSAGE_CHANNEL) ||
            !WebViewFeature.isFeatureSupported(WebViewFeature.POST_WEB_MESSAGE)) {
            return
        }
        // Clean up mismatched or old sessions
        if (running) {
            running = false
            handshakeComplete = false
            webMessageManager.hostPort?.close()
            webMessageManager.hostPort = null
            webMessageManager.jsPort = null
            webMessageManager.state = null
        }

        // JavaScript must be on because both the location lookup and the inject script are
        // evaluated in the page.
        if (!webView.settings.javaScriptEnabled) {
            webView.settings.javaScriptEnabled = true
        }

        val currentUrl = webView.url
        // No page is loaded yet, so the call returns and keeps targetUrl for a later call.
        if (currentUrl.isNullOrBlank() || currentUrl == "about:blank") return

        // Throws a cancellation exception if the calling coroutine was cancelled, before the
        // WebView is touched again.
        currentCoroutineContext().ensureActive()

        // Accept a new URL only if the page's own location matches it
        if (currentUrl != targetUrl) {
            // A new URL invalidates the old handshake and channel before the page is queried.
            handshakeComplete = false
            webMessageManager.hostPort?.close()
            webMessageManager.hostPort = null
            webMessageManager.jsPort = null
            webMessageManager.state = null

            // A null, empty or about:blank location ends the call, and surrounding double quotes
            // are stripped before the comparison.
            val href = JavascriptEvaluator.evaluateJs(webView, "window.location.href")
                ?.let { href -> href.takeUnless { href.isEmpty() || href.equals("about:blank", ignoreCase = true) } }
                ?.removeSurrounding("\"") ?: return

            // A mismatch, such as during navigation, leaves targetUrl unchanged, so the next call
            // checks again.
            if (href != currentUrl) return
            targetUrl = href
        }

        currentCoroutineContext().ensureActive()

        // Run the inject script and record whether the page accepted it
        if (targetUrl == currentUrl && !handshakeComplete) {
            // Only the exact result "true" completes the handshake, and any other result makes the
            // next call run the script again.
            handshakeComplete = JavascriptEvaluator.evaluateJs(webView, injectScript) == "true"
        }

        currentCoroutineContext().ensureActive()

        // Setup the WebMessage channels if script is injected and channels are uninitialized
        if (targetUrl == currentUrl && handshakeComplete && (webMessageManager.hostPort == null || webMessageManager.jsPort == null)) {
            if (WebViewFeature.isFeatureSupported(WebViewFeature.CREATE_WEB_MESSAGE_CHANNEL) && WebViewFeature.isFeatureSupported(WebViewFeature.POST_WEB_MESSAGE)) {
                if (webMessageManager.hostPort == null || webMessageManager.jsPort == null) {
                    try {
                        // If creation throws, both ports stay null and the posting block below is
                        // skipped.
                        val channel = WebViewCompat.createWebMessageChannel(webView)
                        webMessageManager.hostPort = channel[0]
                        webMessageManager.jsPort = channel[1]
                    } catch (_: Exception) { }
                }
            }

            webMessageManager.state = WebViewMessageHandler(this)

            SnapshotEventMapper.resetSession(eventProcessor)

            webMessageManager.hostPort?.let { hostPort ->
                webMessageManager.jsPort?.let { jsPort ->
                    hostPort.setWebMessageCallback(WebMessageCallback(webMessageManager))
                    val portMessage = WebMessageCompat(activationMessage, arrayOf(jsPort))

                    val extractedOrigin = try {
                        val uri = Uri.parse(currentUrl)
                        Uri.Builder()
                            .scheme(uri.scheme ?: "https")
                            .authority(uri.authority ?: "")
                            .build()
                    } catch (_: Exception) {
                        Uri.parse("*")
                    }

                    WebViewCompat.postWebMessage(webView, portMessage, extractedOrigin)
                }
            }
        }
    }

    /**
     * The state is cleared under mutex in a coroutine launched after cancelChildren, so that
     * earlier cancellation does not stop it.
     */
    override fun release() {
        running = false
        context.cancelChildren()
        SnapshotEventMapper.resetSession(eventProcessor)

        logger?.debugLazy(ClearingWebViewDataLog(this))

        launch {
            mutex.withLock {
                targetUrl = null
                handshakeComplete = false
                webMessageManager.hostPort?.close()
                webMessageManager.hostPort = null
                webMessageManager.jsPort = null
                webMessageManager.state = null
            }
        }
    }
}
