/*
 * Store base on the main dispatcher for WebView recording. Each instance makes its own random
 * handshake token and loads the rrweb script lazily, with that token put into it. If WebMessage
 * port features are missing, construction logs a warning and still completes.
 */
package com.amplitude

import android.content.Context

import androidx.webkit.WebViewFeature

import com.amplitude.android.sessionreplay.SessionReplayInternal

import java.util.UUID

import kotlinx.coroutines.Dispatchers

class WebViewManager(
    storeEvents: SessionReplayStoreRef,
    scope: SessionReplayInternal,
    context: Context,
    val logger: DiagnosticLogger,
) : SessionReplayStoreBase(storeEvents, scope, Dispatchers.Main) {
    /** Random token that is injected into the rrweb script. */
    internal val handshakeToken = UUID.randomUUID().toString()
    /**
     * Loaded on first read, after handshakeToken is set, since the loader reads the token.
     */
    val rrwebScript by lazy(RrwebScriptLoader(context, this))

    init {
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.CREATE_WEB_MESSAGE_CHANNEL) ||
            !WebViewFeature.isFeatureSupported(WebViewFeature.POST_WEB_MESSAGE)
        ) {
            logger.warn("WebViewManager: WebMessagePort features are not supported on this device.")
        }
    }
}
